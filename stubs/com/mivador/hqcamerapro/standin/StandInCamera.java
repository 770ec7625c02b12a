// Stand-in for the phone's camera device (android.hardware.Camera): it reports its parameters as the
// flattened text a camera gives, hands out copies, refuses values outside its own lists, takes real JPEGs,
// and cannot be opened again until it is released.
package com.mivador.hqcamerapro.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

    private static final Map<Integer, String> REPORTED = new HashMap<>();
    private static final Set<Integer> IN_USE = new HashSet<>();

    @RealObject private Camera camera;
    private String current; // this camera's current parameters, flattened
    private int displayOrientation;
    private int openedId;

    /** Adds camera {@code id}, not in use, which reports {@code parameters} (flattened) each time it is opened. */
    public static void add(int id, int facing, int orientation, String parameters) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        REPORTED.put(id, parameters);
        IN_USE.remove(id);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (!REPORTED.containsKey(cameraId) || !IN_USE.add(cameraId)) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera opened = ShadowCamera.open(cameraId);
        StandInCamera shadow = Shadow.extract(opened);
        shadow.current = REPORTED.get(cameraId); // a camera starts from its own defaults on each open
        shadow.openedId = cameraId;
        return opened;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        IN_USE.remove(openedId);
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
        if (current != null) { // null only while ShadowCamera.open() asks, before open() above sets it
            copy.unflatten(current);
        }
        return copy;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters params) {
        String text = params.flatten();
        Camera.Parameters own = getParameters();
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            String values = eq > 0 ? own.get(pair.substring(0, eq) + "-values") : null;
            if (values != null && !isListed(values, pair.substring(eq + 1))) {
                throw new RuntimeException("setParameters failed");
            }
        }
        current = text;
    }

    private static boolean isListed(String values, String value) {
        // ranges are listed as "(min,max),(min,max)" and set as "min,max"
        return values.startsWith("(") ? values.contains("(" + value + ")") : Arrays.asList(values.split(",")).contains(value);
    }

    /** Shutter, then a real JPEG of the picture size set now, both on the main looper; the preview stops as on a phone. */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // raw is never called here. Android's Camera calls it, with null data when no raw buffer
        // was added.
        Camera.Size size = getParameters().getPictureSize();
        stopPreview();
        Handler main = new Handler(Looper.getMainLooper());
        if (shutter != null) {
            main.post(shutter::onShutter);
        }
        if (jpeg != null) {
            main.post(() -> jpeg.onPictureTaken(encodeJpeg(size.width, size.height), camera));
        }
    }

    private static byte[] encodeJpeg(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(96, 128, 160));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        picture.recycle();
        return out.toByteArray();
    }

    /** Kept here: ShadowCamera's version also writes the degrees over the camera's own orientation in its CameraInfo. */
    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        // Any degrees are kept here, while Android's Camera accepts only 0, 90, 180 and 270.
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }
}
