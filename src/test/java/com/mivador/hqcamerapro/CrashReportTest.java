/*
 * Throws on a background thread and checks that the installed handler starts ErrorReportActivity
 * exactly once with the trace. It then drives that screen: the message shows the trace, the report
 * button opens a chooser wrapping a mail with the address and trace, and close finishes it.
 */
package com.mivador.hqcamerapro;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CrashReportTest extends CameraTestBase {

    /** A crash on another thread brings up the report screen; it mails the trace or closes. */
    @Test
    public void crashReport() throws Exception {
        // Two activities have now each installed a handler.
        restart(); // a recreated activity's handler must not chain to the old one
        while (shadowOf(app).getNextStartedActivity() != null) ;
        Thread t = new Thread(() -> { throw new IllegalStateException("boom42"); });
        t.start();
        // join() returns only after the uncaught-exception handler has run on that thread, so its
        // startActivity is already recorded.
        t.join();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorReportActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity()); // once only
        String trace = started.getStringExtra(ErrorReportActivity.EXTRA_STACK_TRACE);
        assertTrue(trace.contains("IllegalStateException: boom42"));

        // Reusing the started intent gives the report screen the real extra.
        Activity report = Robolectric.buildActivity(ErrorReportActivity.class, started).setup().get();
        assertTrue(((TextView) report.findViewById(R.id.label_message)).getText().toString().contains(trace));
        report.findViewById(R.id.button_report).performClick();
        Intent chooser = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // createChooser wraps the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(trace));
        report.findViewById(R.id.button_close).performClick();
        assertTrue(report.isFinishing());
    }
}
