/*
 * Drives the camera screen through taps, key presses and faked focus results, then checks what
 * comes out: JPEG files in the media folder, the preview frame, the status label and, for a
 * capture requested by another app, the bytes written to its URI and the result returned. The
 * helpers send touches straight to views, let queued work run and read back the saved files sorted
 * by name. Each test then asserts after a fixed sequence of press, focus callback and release.
 */
package com.mivador.hqcamerapro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PictureTest extends CameraTestBase {

    /**
     * Sends one event, with zero down and event times, straight to the view, so x and y are in
     * that view's own coordinates and no window hit-testing takes part.
     */
    void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger on or off the shutter; lifting it performs the layout's click, as a real tap. */
    void shutter(boolean down) {
        // Both edges land at (10, 10) inside the button, and the 100 ms idle lets whatever the
        // press or release posts run before the caller asserts.
        touch(activity.findViewById(R.id.shutter_button), down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10);
        idle(100);
    }

    /** Press, the camera reports focus, release. */
    void shoot() {
        shutter(true);
        // Fails early if the press did not ask for autofocus, which is the request the callback
        // that follows answers.
        assertTrue(camera().hasRequestedAutoFocus());
        camera().invokeAutoFocusCallback(true, activity.mCamera);
        shutter(false);
    }

    File[] pictures() {
        // Only names of the IMG_*.jpg form count, and sorting by path puts them in name order, so
        // index 0 is the first-named file.
        File[] files = activity.mStorageManager.mMediaDir.listFiles((dir, name) -> name.matches("IMG_.*\\.jpg"));
        Arrays.sort(files);
        return files;
    }

    Bitmap decode(byte[] jpeg) {
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    String status() {
        return ((TextView) activity.findViewById(R.id.statusLabel)).getText().toString();
    }

    void assertSize(Camera.Size size, Bitmap bitmap) {
        // Width and height are compared as one string so that a failure shows both at once.
        assertEquals(size.width + "x" + size.height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void shutterFocusesThenSavesPictureShownWithFreeSpace() throws Exception {
        TextView freeSpace = activity.findViewById(R.id.label_free_space);
        // The label is cleared first, so the digits checked below prove it was written again after
        // the save.
        freeSpace.setText("");
        shutter(true);
        camera().invokeAutoFocusCallback(true, activity.mCamera);
        assertTrue(activity.focusSuccessSound.isPlaying());
        assertEquals(0, pictures().length); // no shot before the release
        shutter(false);
        File[] files = pictures();
        assertEquals(1, files.length);
        // The saved file decodes to the picture size set on the camera, so the camera's JPEG
        // reached the file at full size.
        assertSize(params().getPictureSize(), decode(Files.readAllBytes(files[0].toPath())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_frame).getVisibility());
        assertTrue(activity.mPreviewImage.getDrawable() instanceof BitmapDrawable);
        assertTrue(freeSpace.getText().toString().matches("\\d+"));

        // a touch slides it out; a picture taken while it slides is shown, and a touch hides it again
        ShadowChoreographer.setPaused(true); // the slide takes its 300 ms
        View frame = activity.findViewById(R.id.preview_frame);
        // Touching the frame starts its slide out; with frames paused the slide cannot finish, so
        // a picture taken now must leave the frame showing.
        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        shoot();
        assertEquals(View.VISIBLE, frame.getVisibility());
        ShadowChoreographer.setPaused(false);
        // With frames running again, a second touch and a full second let the slide end, leaving
        // the frame GONE.
        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        idle(1000);
        assertEquals(View.GONE, frame.getVisibility());
    }

    @Test
    public void releaseBeforeFocusContinuousFocusAndVolumeKeyShoot() {
        // The release comes before the camera answers focus, so nothing is taken yet and the shot
        // waits for the focus result.
        shutter(true);
        shutter(false);
        assertEquals(0, pictures().length);
        camera().invokeAutoFocusCallback(false, activity.mCamera); // a failed focus still shoots
        idle(100);
        assertEquals(1, pictures().length);

        // Volume up acts as the shutter: key down asks for focus, the callback answers, and key up
        // takes the second picture.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        camera().invokeAutoFocusCallback(true, activity.mCamera);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle(100);
        assertEquals(2, pictures().length);

        // Opens the focus panel and picks continuous mode, in which a press and release shoot at
        // once without an autofocus request.
        click(R.id.btn_autofocus);
        click(R.id.btn_af_continuous);
        shutter(true);
        shutter(false);
        assertFalse(camera().hasRequestedAutoFocus());
        assertEquals(3, pictures().length);
    }

    @Test
    public void touchFocusSetsAreaAtTapAndFocuses() {
        click(R.id.btn_autofocus);
        click(R.id.btn_af_touch);
        View surface = activity.mPreview.mSurfaceView;
        // Worked example: a tap at 0.75 of the width and 0.25 of the height maps to 500 and -500
        // on the camera's -1000..1000 area scale, and the expected focus area is the square 20
        // units either side of that point.
        float x = surface.getWidth() * 0.75f, y = surface.getHeight() * 0.25f;
        touch(surface, MotionEvent.ACTION_DOWN, x, y);
        touch(surface, MotionEvent.ACTION_UP, x, y);
        assertEquals(new Rect(480, -520, 520, -480), params().getFocusAreas().get(0).rect);
        assertTrue(camera().hasRequestedAutoFocus());
    }

    @Test
    public void timersCountDownThenShoot() {
        // frames only as the clock moves: else each idle plays the toasts' animations to their end, and the count with them
        ShadowChoreographer.setPaused(true);
        // With the two-second timer the label counts 2 and then 1, and the picture comes when the
        // count ends, two seconds after the press.
        click(R.id.btn_timer);
        click(R.id.btn_timer_2sec);
        shoot();
        assertEquals("2", status());
        idle(1000);
        assertEquals("1", status());
        shoot(); // a second press while it counts starts no second count
        assertEquals("1", status());
        assertEquals(0, pictures().length);
        idle(1000);
        assertEquals(1, pictures().length);
        // Five more seconds bring no further picture, so the timer shoots only once per press.
        idle(5000);
        assertEquals(1, pictures().length);

        click(R.id.btn_timer);
        // With the 10_3 timer nothing arrives by 9.5 s and three new pictures arrive by 12.5 s,
        // taking the total from 1 to 4.
        click(R.id.btn_timer_10_3);
        shoot();
        idle(9500);
        assertEquals(1, pictures().length);
        idle(3000);
        assertEquals(4, pictures().length);
    }

    @Test
    public void burstKeepsEveryPictureAndSaysCount() {
        click(R.id.btn_timer);
        click(R.id.btn_burst_mode);
        shutter(true);
        camera().invokeAutoFocusCallback(true, activity.mCamera);
        idle(1200); // pictures at 0, 500 and 1000 ms
        // Releasing ends the burst, and the extra second lets the last save finish and the count
        // reach the label.
        shutter(false);
        idle(1000);
        assertEquals(3, pictures().length);
        assertEquals("3 pictures taken.", status());
    }

    @Test
    public void lastPictureButtonOpensSavedPicture() {
        // The last-picture button is found by its position in the right panel.
        View button = ((ViewGroup) activity.findViewById(R.id.right_panel)).getChildAt(1);
        button.performClick();
        // With no picture saved, a tap only reports this in the status label and starts no
        // activity.
        assertEquals("Нет фотографий.", status());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shoot();
        button.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // After one shot the button opens that file with ACTION_VIEW.
        assertEquals(Uri.fromFile(pictures()[0]), view.getData());
    }

    @Test
    public void captureForAnotherAppWritesUriRetriesAndAccepts() {
        // The activity built by the base class is torn down so that a new one can start from a
        // capture intent.
        controller.pause().stop().destroy();
        Uri uri = Uri.parse("content://other.app/out.jpg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes to the URI land in this stream, which lets the test decode what the app delivers.
        shadowOf(app.getContentResolver()).registerOutputStream(uri, out);
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri));
        activity = controller.get();
        // The caller is set before setup, so the activity already has one when it is created.
        shadowOf(activity).setCallingActivity(new ComponentName("other.app", "other.app.Caller"));
        controller.setup();
        idle(2000);

        shoot();
        assertSize(params().getPictureSize(), decode(out.toByteArray()));
        // The picture went only to the caller's URI, so the media folder stays empty.
        assertEquals(0, pictures().length);
        View frame = activity.findViewById(R.id.preview_frame);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_result_panel).getVisibility());
        // Retry hides the frame so that another shot can be taken.
        click(R.id.btn_preview_retry);
        assertEquals(View.GONE, frame.getVisibility());

        shoot();
        assertEquals(View.VISIBLE, frame.getVisibility());
        controller.pause().resume(); // the screen went off and on again
        idle(2000);
        // Accepting after the pause and resume must still find the picture: the result is OK, it
        // carries a 160-pixel-wide thumbnail that is not recycled, and the activity finishes.
        click(R.id.btn_preview_accept);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap thumb = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertFalse(thumb.isRecycled());
        assertEquals(160, thumb.getWidth());
        assertTrue(activity.isFinishing());
    }
}
