/*
 * Drives MainActivity's listeners through Robolectric: sticky battery broadcasts, simulated
 * location fixes and provider changes, direct orientation events and a hand-made face list. It
 * then checks camera parameters, icon resources and indicator placement. Icons are compared by the
 * drawable resource they were created from.
 */
package com.mivador.hqcamerapro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ListenersTest extends CameraTestBase {

    /**
     * Reads, through the Robolectric shadow, which drawable resource the ImageView's current
     * drawable came from.
     */
    int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    void battery(int level, int scale) {
        // Sent sticky, like the system's battery broadcast; the idle lets the receiver run on the
        // main looper.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        idle(100);
    }

    /** The battery broadcast's level, in percent of its scale, picks the battery icon. */
    @Test
    public void batteryIcon() {
        battery(40, 50); // 80 %
        assertEquals(R.drawable.osd_battery_full, icon(R.id.battery_image));
        battery(5, 50); // 10 %
        assertEquals(R.drawable.osd_battery_low, icon(R.id.battery_image));
    }

    /** A fix tags the camera parameters and shows the found icon; a disabled provider the off icon. */
    @Test
    public void gpsTagsAndIcon() {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setTime(1700000000000L);
        lm.simulateLocation(fix);
        // a picture taken now is taken with the fix
        click(R.id.btn_autofocus);
        click(R.id.btn_af_infinity);
        click(R.id.shutter_button);
        // A saved file shows that the capture ran to the end.
        assertNotNull(activity.mLastSavedFileUri);
        assertEquals("55.75", params().get("gps-latitude"));
        assertEquals("37.62", params().get("gps-longitude"));
        // gps-timestamp is in seconds: 1700000000000 ms / 1000.
        assertEquals("1700000000", params().get("gps-timestamp"));
        assertEquals(R.drawable.osd_gps_found, icon(R.id.gps_image));
        // Disabling the provider reaches onProviderDisabled, which sets the off icon.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(100);
        assertEquals(R.drawable.osd_gps_off, icon(R.id.gps_image));

        // GPS preference off: no icon, no updates asked for
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_gps_location", false).commit();
        restart();
        assertEquals(View.GONE, activity.findViewById(R.id.gps_image).getVisibility());
        // An empty list after restart covers the old activity's registration and the new
        // activity's as well.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    /** The back camera's 90° sensor plus the nearest quarter turn the phone is held at. */
    @Test
    public void jpegRotationFollowsPhone() {
        // 80 rounds to quarter 90; back sensor 90 + 90 = 180.
        activity.mMyOrientationListener.onOrientationChanged(80); // a quarter turn
        assertEquals("180", params().get("rotation"));
        // 290 rounds to 270, since 335 / 90 = 3; (90 + 270) % 360 = 0.
        activity.mMyOrientationListener.onOrientationChanged(290);
        assertEquals("0", params().get("rotation"));
    }

    /** Face-detect mode shows an indicator over each face's rect; leaving it hides them. */
    @Test
    public void faceIndicators() {
        click(R.id.btn_autofocus);
        click(R.id.btn_af_facedetect);
        // The listener is taken straight from the camera object, so the test can feed faces
        // without a detector.
        Camera.FaceDetectionListener listener = ReflectionHelpers.getField(activity.mCamera, "mFaceListener");
        Camera.Face a = new Camera.Face(), b = new Camera.Face();
        // Face a covers the top-left quarter of the -1000..1000 space. For face b, left 0 maps to
        // w/2, top 500 to 3h/4 and height 500 to h/4.
        a.rect = new Rect(-1000, -1000, 0, 0);
        b.rect = new Rect(0, 500, 500, 1000);
        listener.onFaceDetection(new Camera.Face[] {a, b}, activity.mCamera);
        SurfaceView s = activity.mPreview.mSurfaceView;
        int w = s.getWidth(), h = s.getHeight();
        assertTrue(w > 0 && h > 0);
        int[] ids = {R.id.face_indicator1, R.id.face_indicator2, R.id.face_indicator3, R.id.face_indicator4, R.id.face_indicator5};
        View f1 = activity.findViewById(ids[0]), f2 = activity.findViewById(ids[1]);
        assertEquals(View.VISIBLE, f1.getVisibility());
        // A tolerance of 1 px absorbs the rounding in the listener.
        assertEquals(s.getX(), f1.getX(), 1);
        assertEquals(s.getY(), f1.getY(), 1);
        assertEquals(w / 2, f1.getLayoutParams().width, 1);
        assertEquals(View.VISIBLE, f2.getVisibility());
        assertEquals(s.getX() + w / 2f, f2.getX(), 1);
        assertEquals(s.getY() + h * 3 / 4f, f2.getY(), 1);
        assertEquals(h / 4, f2.getLayoutParams().height, 1);
        // Only two faces were given, so indicators three to five stay hidden.
        for (int i = 2; i < 5; i++)
            assertNotEquals(View.VISIBLE, activity.findViewById(ids[i]).getVisibility());

        // Switching to shutter focus must clear the indicators left from face mode.
        click(R.id.btn_autofocus);
        click(R.id.btn_af_shutter);
        for (int id : ids)
            assertNotEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
}
