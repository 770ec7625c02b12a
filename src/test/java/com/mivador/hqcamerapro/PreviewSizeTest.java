package com.mivador.hqcamerapro;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PreviewSizeTest extends CameraTestBase {

    String size(Camera.Size size) {
        return size.width + "x" + size.height;
    }

    /** Asserts the surface is centred at the given ratio, as large as fits, with the grid on exactly its bounds. */
    void assertSurface(int ratioW, int ratioH) {
        View surface = activity.mPreview.mSurfaceView, grid = activity.mPreview.gridlineView;
        int w = activity.mContainer.getWidth(), h = activity.mContainer.getHeight();
        // Example: a 1920x1080 container at 4:3 gives sw = min(1920, 1440) = 1440 and sh =
        // min(1080, 1440) = 1080, so left = (1920 − 1440) / 2 = 240. Integer division rounds an
        // odd margin down.
        int sw = Math.min(w, h * ratioW / ratioH), sh = Math.min(h, w * ratioH / ratioW);
        assertEquals((w - sw) / 2 + "," + (h - sh) / 2 + "," + sw + "x" + sh,
                surface.getLeft() + "," + surface.getTop() + "," + surface.getWidth() + "x" + surface.getHeight());
        assertEquals(surface.getLeft() + "," + surface.getTop() + "," + surface.getRight() + "," + surface.getBottom(),
                grid.getLeft() + "," + grid.getTop() + "," + grid.getRight() + "," + grid.getBottom());
    }

    /** On the 16:9 screen the biggest 16:9 picture, the biggest 16:9 preview that fits, a 16:9 surface, upright. */
    @Test
    public void defaultSizesMatchScreen() {
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        restart();
        // (90 − 270 + 360) % 360 = 180.
        assertEquals(180, camera().getDisplayOrientation()); // back camera at 90 degrees, display at 270
        assertEquals("1920x1080", size(params().getPictureSize()));
        assertEquals("640x360", size(params().getPreviewSize()));
        assertSurface(16, 9);
        assertTrue(camera().isPreviewing());
    }

    /** The dialog lists sizes with a preview of their ratio, biggest first; a choice is applied and remembered. */
    @Test
    public void pictureSizeDialogAppliesAndRemembersChoice() {
        click(R.id.btn_picture_size);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // no 3:2 entry: the camera has no 3:2 preview
        assertEquals(Arrays.asList("1920 x 1080 (2 MP, 16:9)", "1600 x 1200 (2 MP, 4:3)", "1280 x 720 (1 MP, 16:9)", "1024 x 768 (0.8 MP, 4:3)"),
                Arrays.asList(shadowOf(dialog).getItems()).stream().map(Object::toString).toList());
        // Item 1 is 1600 x 1200. Megapixels are rounded: 1600 × 1200 = 1.92 shows as 2, and 1024 ×
        // 768 = 0.79 shows as 0.8.
        shadowOf(dialog).clickOnItem(1);
        idle(1000);
        // Checked twice: once after the choice, then after a restart, which shows the choice was
        // kept.
        for (int run = 0; run < 2; run++) {
            assertEquals("1600x1200", size(params().getPictureSize()));
            assertEquals("480x360", size(params().getPreviewSize())); // biggest 4:3 preview within 640x360
            assertEquals("2MP\n4:3", ((TextView) activity.findViewById(R.id.btn_picture_size)).getText().toString());
            assertSurface(4, 3);
            restart();
        }
    }

    /** Preview sizes when none of the ratio fits (the nearest one) or none has the ratio (the closest ratio). */
    @Test
    public void previewSizeFallbacks() {
        List<Camera.Size> previews = params().getSupportedPreviewSizes();
        // No 16:9 preview fits 300x200, so the nearest one, 640x360, is taken.
        assertEquals("640x360", size(Tools.getOptimalSizeForRatioThatFitsInSize(previews, 16.0 / 9, 300, 200)));
        // No preview is 3:2 and none fits 100x100. 320x240 is 4:3, since 1.33 is nearer 1.5 than
        // 16:9's 1.78.
        assertEquals("320x240", size(Tools.getOptimalSizeForRatioThatFitsInSize(previews, 1.5, 100, 100)));
    }
}
