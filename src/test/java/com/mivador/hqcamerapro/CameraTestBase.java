package com.mivador.hqcamerapro;

import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;

import com.mivador.hqcamerapro.standin.StandInPhone;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts the real MainActivity on the stand-in phone, past its delayed start in onResume. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startCamera() {
        app = RuntimeEnvironment.getApplication();
        // Runs before the activity is built, so onCreate() already sees what it installs.
        StandInPhone.install(app);
        // Prefs caches its SharedPreferences statically; each test has fresh ones
        ReflectionHelpers.setStaticField(Prefs.class, "mPrefs", null);
        // Runs after the prefs reset, so whatever it saves is what the activity reads on start.
        beforeStart();
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.setup().get();
        // Advances the main looper 2 s of fake time, so the delayed start in onResume has run
        // before the test.
        idle(2000);
    }

    /** What a test sets up before the start; by default the tutorial is already done. */
    void beforeStart() {
        Prefs.setOverlayDismissed(app, true);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // One second of looper time lets posted work and panel animations finish.
        idle(1000);
    }

    Camera.Parameters params() {
        return activity.mCamera.getParameters();
    }

    ShadowCamera camera() {
        // This is the shadow of the current camera, which changes whenever the activity reopens
        // it.
        return Shadow.extract(activity.mCamera);
    }

    /** Stops and starts the activity again, as after leaving the app. */
    void restart() {
        // Prefs are not reset here, so saved choices carry over to the new activity, as they would
        // after leaving the app.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class);
        activity = controller.setup().get();
        idle(2000);
    }
}
