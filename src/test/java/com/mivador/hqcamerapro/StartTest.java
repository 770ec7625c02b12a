package com.mivador.hqcamerapro;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivador.hqcamerapro.standin.StandInCamera;
import com.mivador.hqcamerapro.standin.StandInPhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends CameraTestBase {

    @Override
    void beforeStart() {
        // a first start: the tutorial is not done yet
    }

    /** Back camera, panels with the camera's own buttons, free-space count, icons, tutorial. */
    @Test
    public void firstStartShowsCameraScreenAndTutorial() {
        assertEquals(0, activity.mCameraId);
        assertEquals(0, activity.mCameraFacing);
        for (int id : new int[] {R.id.left_panel, R.id.right_panel, R.id.btn_scene, R.id.btn_effect,
                R.id.btn_white_balance, R.id.btn_iso, R.id.btn_metering})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        String free = ((TextView) activity.findViewById(R.id.label_free_space)).getText().toString();
        // The label holds a plain number that parses as a long above zero.
        assertTrue(free, Long.parseLong(free) > 0);
        for (int id : new int[] {R.id.battery_image, R.id.gps_image}) {
            ImageView icon = activity.findViewById(id);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // A nonzero resource id shows each icon was set from a resource.
            assertNotEquals(0, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        View overlay = activity.findViewById(R.id.overlay2);
        assertTrue(overlay.isShown());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.overlay_step0).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.overlay_step1).getVisibility());
        // no what's-new dialog on a first install
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A phone with two back cameras: the app holds only one, so the camera opens again on each start. */
    @Test
    public void secondBackCameraLeavesNoneOpen() {
        // Camera 2 is a second back camera that reports the same parameters.
        StandInCamera.add(2, Camera.CameraInfo.CAMERA_FACING_BACK, 90, StandInPhone.BACK_CAMERA);
        restart();
        restart();
        assertNotNull(activity.mCamera);
    }
}
