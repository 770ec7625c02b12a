// Stand-in for the phone the app runs on: its back and front cameras, as they report themselves,
// and the app's three beep clips known to the media player. The start and every test call install().
package com.mivador.hqcamerapro.standin;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.os.Environment;
import com.mivador.hqcamerapro.R;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public final class StandInPhone {

    /** What the back camera reports: sizes in 4:3, 16:9 and 3:2 (previews 4:3 and 16:9 only), vendor ISO, metering as auto-exposure only (no metering key, and no value of the newer scheme). */
    public static final String BACK_CAMERA = String.join(";",
            "picture-size-values=1600x1200,1024x768,1920x1080,1280x720,1500x1000,1200x800", "picture-size=1600x1200",
            "preview-size-values=1440x1080,960x720,640x480,480x360,320x240,1920x1080,1280x720,960x540,640x360", "preview-size=640x480",
            "preview-fps-range-values=(15000,15000),(15000,30000),(30000,30000)", "preview-fps-range=15000,30000",
            "preview-frame-rate-values=15,30", "preview-frame-rate=30",
            "preview-format-values=yuv420sp,yv12", "preview-format=yuv420sp",
            "picture-format-values=jpeg", "picture-format=jpeg", "jpeg-quality=95",
            "scene-mode-values=auto,portrait,landscape,sports,sunset,text,candlelight,night,party,snow", "scene-mode=auto",
            "whitebalance-values=auto,daylight,cloudy-daylight,incandescent,fluorescent", "whitebalance=auto",
            "effect-values=none,aqua,blackboard,cartoonize,mono,negative,posterize,sepia,solarize,vintage-cold,vintage-warm,washed,whiteboard", "effect=none",
            "flash-mode-values=auto,on,off,torch", "flash-mode=auto",
            "focus-mode-values=auto,continuous-picture,macro,infinity", "focus-mode=auto",
            "max-num-focus-areas=1", "max-num-detected-faces-hw=5", "max-num-detected-faces-sw=0",
            "zoom-supported=true", "max-zoom=10", "zoom-ratios=100,114,131,150,171,196,224,256,293,335,384", "zoom=0",
            "min-exposure-compensation=-6", "max-exposure-compensation=6", "exposure-compensation-step=0.5", "exposure-compensation=0",
            "iso-values=auto,ISO100,ISO200,ISO400,ISO800", "iso=auto",
            "auto-exposure-values=frame-average,center-weighted,spot-metering", "auto-exposure=frame-average", "metering-values=",
            "auto-exposure-lock-supported=true", "auto-whitebalance-lock-supported=true");

    /** What the front camera reports: a few sizes, white balance, effects, infinity and continuous focus; no flash, scenes, zoom, ISO, metering or faces. */
    public static final String FRONT_CAMERA = String.join(";",
            "picture-size-values=1280x960,640x480,1280x720", "picture-size=1280x960",
            "preview-size-values=640x480,320x240,640x360", "preview-size=640x480",
            "preview-fps-range-values=(15000,30000)", "preview-fps-range=15000,30000",
            "preview-frame-rate-values=15,30", "preview-frame-rate=30",
            "preview-format-values=yuv420sp", "preview-format=yuv420sp",
            "picture-format-values=jpeg", "picture-format=jpeg", "jpeg-quality=90",
            "whitebalance-values=auto,daylight,cloudy-daylight,incandescent,fluorescent", "whitebalance=auto",
            "effect-values=none,aqua,blackboard,cartoonize,mono,negative,posterize,sepia,solarize,vintage-cold,vintage-warm,washed,whiteboard", "effect=none",
            "focus-mode-values=infinity,continuous-picture", "focus-mode=continuous-picture",
            "max-num-focus-areas=0", "max-num-detected-faces-hw=0", "max-num-detected-faces-sw=0",
            "min-exposure-compensation=-4", "max-exposure-compensation=4", "exposure-compensation-step=0.5", "exposure-compensation=0");

    private StandInPhone() {
    }

    public static void install(Context context) {
        StandInCamera.add(0, CameraInfo.CAMERA_FACING_BACK, 90, BACK_CAMERA);
        StandInCamera.add(1, CameraInfo.CAMERA_FACING_FRONT, 270, FRONT_CAMERA);
        // MediaPlayer.create(context, id) opens "android.resource://<package>/<id>"; durations are those of the clips in res/raw, in ms.
        addClip(context, R.raw.beep_single_2637hz_30ms, 30);
        addClip(context, R.raw.beep_double_2637hz_30ms, 90);
        addClip(context, R.raw.beep_quad_2637hz_60ms, 360);
        // a phone's storage has its camera folder
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
    }

    private static void addClip(Context context, int resId, int durationMs) {
        DataSource source = DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resId);
        // Only the clip's duration is known here: no sound is decoded, and preparing takes no
        // time, unlike a real MediaPlayer.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }
}
