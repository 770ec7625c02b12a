/*
 * Shows the stack trace passed in EXTRA_STACK_TRACE below a fixed message and wires two buttons:
 * one closes the screen, the other builds a mail with app version, device details and the trace
 * and offers it through a chooser.
 */
package com.mivador.hqcamerapro;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Crash report screen started by MyUncaughtExceptionHandler: shows the stack trace and mails it
 * to the feedback address MainActivity.sendFeedback() uses.
 */
public class ErrorReportActivity extends Activity {

	/**
	 * Key under which MyUncaughtExceptionHandler stores the trace and onCreate() reads it back.
	 */
	public static final String EXTRA_STACK_TRACE = "com.mivador.hqcamerapro.STACK_TRACE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_report_activity);

		String extra = getIntent().getStringExtra(EXTRA_STACK_TRACE);
		// A missing extra becomes an empty trace, so neither the message nor the mail body ever
		// shows the text "null".
		final String trace = (extra != null) ? extra : "";

		TextView message = (TextView) findViewById(R.id.label_message);
		message.setText("В приложении произошла ошибка. Вы можете отправить отчёт разработчику, чтобы помочь её исправить.\n\n" + trace);

		findViewById(R.id.button_report).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendReport(trace);
			}
		});
		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void sendReport(String trace) {
		String subject = getString(R.string.app_name) + " Error report";
		String body =
				"App version: " + Tools.getAppVersion(this) + "\n" +
				"Device: " + Build.MANUFACTURER + ", " + Build.MODEL + ", " + "Android " + Build.VERSION.RELEASE + "\n\n" +
				trace;
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The rfc822 type asks for apps that handle mail messages rather than any text sharer.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// The chooser lets the user pick the mail app each time instead of a remembered default.
		startActivity(Intent.createChooser(intent, "Отправить через..."));
	}
}
