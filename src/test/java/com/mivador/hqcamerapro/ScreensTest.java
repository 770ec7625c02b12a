/*
 * Checks the screens and dialogs around the camera view: the settings and about screens reached
 * from the settings panel, the switch to the front camera, the tutorial overlay, and the
 * what's-new dialog with its rate and share offers. Each test drives the main activity through
 * clicks, hands results back as the system would, and restarts it to see which choices persist
 * across starts. Started activities are read from Robolectric's queues, which are cleared after a
 * screen opens so that later reads see only newer intents.
 */
package com.mivador.hqcamerapro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends CameraTestBase {

    /**
     * Opens the settings panel, clicks one entry and checks that it started the given screen for a
     * result; the returned request is what a test uses to build that screen or hands back through
     * receiveResult.
     */
    IntentForResult openFromSettingsPanel(int entry, Class<? extends Activity> screen) {
        click(R.id.btn_settings);
        click(entry);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The queue is emptied so that a later getNextStartedActivity sees only what starts after
        // this screen opened.
        shadowOf(app).clearNextStartedActivities();
        return started;
    }

    boolean visible(int id) {
        View view = activity.findViewById(id);
        // A missing view counts as hidden, since a finished overlay leaves the view tree and
        // findViewById then returns null.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The settings screen lists the preferences and storage folders; a preview duration of 0 means no preview. */
    @Test
    public void settingsScreenChoiceTakesEffect() {
        IntentForResult started = openFromSettingsPanel(R.id.btn_settings_settings, SettingsActivity.class);
        // The settings screen is built from the very intent the main activity sent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (String key : new String[] {"pref_use_front_camera", "pref_maximize_brightness", "pref_enable_sounds",
                "pref_enable_animations", "pref_enable_volume_keys", "pref_enable_gps_location",
                "pref_preview_duration", "pref_storage_location"})
            assertNotNull(key, screen.findPreference(key));
        CharSequence[] folders = ((ListPreference) screen.findPreference("pref_storage_location")).getEntryValues();
        assertTrue(folders.length > 0);
        // The first storage choice is the public DCIM/Camera folder, which is where the picture
        // below is expected.
        assertTrue(folders[0].toString().endsWith("DCIM/Camera"));
        ((ListPreference) screen.findPreference("pref_preview_duration")).setValue("0");

        controller.pause().resume(); // back from the settings screen
        idle(2000);
        // Continuous focus lets a plain click of the shutter take the picture without a focus
        // callback.
        click(R.id.btn_af_continuous);
        click(R.id.shutter_button);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        assertEquals(1, dir.list((d, name) -> name.endsWith(".jpg")).length);
        // A preview duration of 0 means no preview frame is shown after the save.
        assertFalse(visible(R.id.preview_frame));
    }

    /** Switch camera restarts on the front camera, fixed infinity focus, its warning only until "Да". */
    @Test
    public void switchCameraToFrontWithWarningOnce() {
        click(R.id.btn_settings);
        click(R.id.btn_settings_switch_camera);
        // The activity is read again from the controller after the switch, and two seconds let the
        // camera reopen.
        activity = controller.get();
        idle(2000);
        // Facing 1 is the front camera, which focuses at infinity and shows no flash button.
        assertEquals(1, activity.mCameraFacing);
        assertEquals("infinity", params().getFocusMode());
        assertFalse(visible(R.id.btn_flash));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("Фронтальная камера", shadowOf(warning).getTitle().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // After the positive button and a restart the camera stays at the front, and the latest
        // dialog is still the old warning, so no new warning was shown.
        restart();
        assertEquals(1, activity.mCameraFacing);
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Next and back move between pages, done hides it for good, close hides it. */
    @Test
    public void tutorialPagesCloseAndDone() {
        // Clears the dismissed flag so that the restart shows the tutorial from its first page.
        Prefs.setOverlayDismissed(app, false);
        restart();
        click(R.id.overlay_next01);
        assertTrue(visible(R.id.overlay_step1));
        assertFalse(visible(R.id.overlay_step0));
        click(R.id.overlay_back10);
        assertTrue(visible(R.id.overlay_step0));
        assertFalse(visible(R.id.overlay_step1));
        // The four next buttons step from page 0 to page 4.
        for (int next : new int[] {R.id.overlay_next01, R.id.overlay_next12, R.id.overlay_next23, R.id.overlay_next34})
            click(next);
        assertTrue(visible(R.id.overlay_step4));
        // Done removes the overlay from the view tree and records the choice, so a restart shows
        // no tutorial.
        click(R.id.overlay_done);
        assertNull(activity.findViewById(R.id.overlay2));
        assertFalse(Prefs.shouldShowTutorial(app));
        restart();
        assertNull(activity.findViewById(R.id.overlay2));

        // brought up again from the settings panel, close hides it
        click(R.id.btn_settings_tutorial);
        assertTrue(visible(R.id.overlay_step0));
        click(R.id.overlay_close);
        assertNull(activity.findViewById(R.id.overlay2));
    }

    /** Job 13: About shows name and version; its tutorial button brings the tutorial, feedback a mail with the camera parameters. */
    @Test
    public void aboutScreenTutorialAndFeedback() {
        // Opens the about screen twice and clicks the child at position 1 and then at position 2
        // beside the name label; each click finishes the screen with that position as the result
        // code, which is then handed back to the main activity.
        for (int button = 1; button <= 2; button++) {
            IntentForResult started = openFromSettingsPanel(R.id.btn_settings_about, AboutActivity.class);
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started.intent).setup().get();
            assertEquals("Камера 1.18", ((TextView) about.findViewById(R.id.appNameLabel)).getText().toString());
            ViewGroup root = (ViewGroup) about.findViewById(R.id.appNameLabel).getParent();
            root.getChildAt(button).performClick();
            assertTrue(about.isFinishing());
            assertEquals(button, shadowOf(about).getResultCode());
            shadowOf(activity).receiveResult(started.intent, button, null);
        }
        // After both results the tutorial overlay is up, and the feedback dialog is absent at 1000
        // ms but present by 1600 ms.
        assertTrue(visible(R.id.overlay2));
        idle(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(600);
        AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(feedback.isShowing());
        // The negative button starts a chooser wrapping a SEND intent whose text holds the
        // camera's flattened parameters.
        feedback.getButton(BUTTON_NEGATIVE).performClick();
        idle(100);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(params().flatten()));
    }

    AlertDialog upgradedStart(long launches) {
        // Stores version 17 as the last one run, along with the given launch count, so the restart
        // that follows counts as a start after an upgrade and shows the what's-new dialog.
        app.getSharedPreferences("OTHER_PREFS", 0).edit()
                .putInt("last_app_version", 17).putLong("launch_count", launches).commit();
        restart();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Что нового?", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** What's new after an upgrade; past ten launches rate and share, each until used. */
    @Test
    public void whatsNewAfterUpgradeOffersRateAndShareOnce() {
        AlertDialog dialog = upgradedStart(1);
        // With one launch the dialog has neither a rate nor a share button.
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());

        dialog = upgradedStart(10);
        // At ten launches both buttons show; negative is rate, which opens the app's store page.
        assertEquals(View.VISIBLE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.VISIBLE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        idle(100);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.mivador.hqcamerapro", store.getDataString());

        // Once rated, the rate button stays hidden; neutral is share, which opens a chooser around
        // a SEND intent.
        dialog = upgradedStart(10);
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        idle(100);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        // With both used, neither offer comes back.
        dialog = upgradedStart(10);
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
    }
}
