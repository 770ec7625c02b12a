package com.mivador.hqcamerapro;

import android.content.Context;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows ErrorReportActivity with the stack trace of an uncaught exception, then hands the
 * exception on to the handler it replaced.
 */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	public MyUncaughtExceptionHandler(MainActivity activity) {
		// The application context, so a recreated activity is not kept alive.
		mContext = activity.getApplicationContext();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// onCreate() installs a new handler each time; skip the previous one so they do not chain.
		if (handler instanceof MyUncaughtExceptionHandler)
			handler = ((MyUncaughtExceptionHandler) handler).mDefaultHandler;
		mDefaultHandler = handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The finally hands the exception on even when starting the report screen fails.
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			// The trace is also logged, so it survives if the screen never appears.
			Tools.__ERROR__(trace.toString());

			Intent intent = new Intent(mContext, ErrorReportActivity.class);
			intent.putExtra(ErrorReportActivity.EXTRA_STACK_TRACE, trace.toString());
			// NEW_TASK is required to start an activity from the application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} finally {
			// With no earlier handler, nothing runs after the report screen is started.
			if (mDefaultHandler != null)
				mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
