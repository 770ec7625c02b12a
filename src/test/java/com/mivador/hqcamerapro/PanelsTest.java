package com.mivador.hqcamerapro;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivador.hqcamerapro.pratinjau.GridlineView.GridType;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PanelsTest extends CameraTestBase {

    void choose(int panelButton, int choice) {
        click(panelButton);
        click(choice);
    }

    int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    /** Each panel choice reaches the camera and the left-panel icon, and a restart replays it. */
    @Test
    public void panelChoicesSetCameraAndIconsAndSurviveRestart() {
        choose(R.id.btn_flash, R.id.btn_flash_on);
        choose(R.id.btn_metering, R.id.btn_metering_spot);
        choose(R.id.btn_white_balance, R.id.btn_wb_cloudy);
        // Checked here before the scene is chosen, since a non-auto scene disables these three
        // buttons.
        choose(R.id.btn_iso, R.id.btn_iso_100); // the camera refuses "100": vendor form ISO100
        choose(R.id.btn_effect, R.id.btn_effect_sepia);
        assertTrue(view(R.id.btn_flash).isEnabled() && view(R.id.btn_white_balance).isEnabled() && view(R.id.btn_iso).isEnabled());
        choose(R.id.btn_scene, R.id.btn_scene_night);
        // The first run checks the choices as set. The second checks them after restart() has
        // replayed the saved choices.
        for (int run = 0; run < 2; run++) {
            assertEquals("on", params().getFlashMode());
            assertEquals("spot-metering", params().get("auto-exposure")); // the camera meters through "auto-exposure"
            assertEquals("cloudy-daylight", params().getWhiteBalance());
            assertEquals("ISO100", params().get("iso"));
            assertEquals("sepia", params().getColorEffect());
            assertEquals("night", params().getSceneMode());
            assertEquals(R.drawable.ic_flash_on, icon(R.id.btn_flash));
            assertEquals(R.drawable.ic_metering_spot, icon(R.id.btn_metering));
            assertEquals(R.drawable.ic_wb_cloudy, icon(R.id.btn_white_balance));
            assertEquals(R.drawable.ic_iso_100, icon(R.id.btn_iso));
            assertEquals(R.drawable.ic_effect_sepia, icon(R.id.btn_effect));
            assertEquals(R.drawable.ic_scene_night, icon(R.id.btn_scene));
            // a scene other than auto takes over flash, white balance and ISO
            assertFalse(view(R.id.btn_flash).isEnabled() || view(R.id.btn_white_balance).isEnabled() || view(R.id.btn_iso).isEnabled());
            restart();
        }
        // Turning the scene off gives the three buttons back.
        choose(R.id.btn_scene, R.id.btn_scene_off);
        assertTrue(view(R.id.btn_flash).isEnabled() && view(R.id.btn_white_balance).isEnabled() && view(R.id.btn_iso).isEnabled());
    }

    /** The seek bars set exposure compensation and zoom, and say so in the status label. */
    @Test
    public void seekBarsSetExposureAndZoom() {
        TextView label = (TextView) view(R.id.statusLabel);
        ((SeekBar) view(R.id.exposureSeekBar)).setProgress(10); // -6 + 10 = 4 steps of 0.5
        assertEquals(4, params().getExposureCompensation());
        // 4 steps of 0.5 make +2.0 EV, signed, with one decimal.
        assertEquals("Экспозиция: +2.0EV", label.getText().toString());
        ((SeekBar) view(R.id.zoomSeekBar2)).setProgress(3);
        // Seek bar progress maps one to one onto the zoom index.
        assertEquals(3, params().getZoom());
        assertEquals("Масштаб: 1.5x", label.getText().toString());
    }

    /** The grid panel sets the grid over the preview and its icon, kept across a restart. */
    @Test
    public void gridPanelSetsGridType() {
        choose(R.id.btn_grid, R.id.btn_grid_thirds);
        // The restart shows the grid choice is stored, not just applied.
        restart();
        assertEquals(GridType.RULE_OF_THIRDS, ReflectionHelpers.getField(activity.mPreview.gridlineView, "gridType"));
        assertEquals(R.drawable.ic_grid_thirds, icon(R.id.btn_grid));
    }

    /** With the histogram on, a preview frame is analysed and reaches the histogram view. */
    @Test
    public void histogramShowsPreviewFrame() throws Exception {
        choose(R.id.btn_histogram, R.id.btn_histogram_on);
        assertEquals(View.VISIBLE, view(R.id.histogram_view).getVisibility());
        // A 64x48 NV21 frame has 3072 luma bytes plus half that again of chroma. All zero makes it
        // black.
        camera().invokePreviewCallback(new byte[64 * 48 * 3 / 2]); // a black NV21 frame
        int[] data = null;
        // The analysis runs on its own thread, so this polls up to 100 times, sleeping 20 ms and
        // idling the looper each time.
        for (int i = 0; i < 100 && data == null; i++) {
            Thread.sleep(20);
            idle(10);
            data = ReflectionHelpers.getField(view(R.id.histogram_view), "mData");
        }
        assertNotNull(data);
        // In an all-black frame the darkest bin gets the full 255 and the middle bin stays 0.
        assertEquals(255, data[0]);
        assertEquals(0, data[128]);

        // neither a pause nor a new start of the screen (a camera switch) leaves its analysis thread running
        Thread analysis = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.mPreviewAnalyzer, "mMyPreviewCallback"), "mHistogramAnalyzerThread");
        controller.pause().resume();
        idle(2000);
        restart();
        // The timed join makes a stuck thread fail the assert instead of hanging the test.
        analysis.join(2000);
        assertFalse(analysis.isAlive());
    }

    /** The more button (btn_more) swaps the left columns; a touch of the preview hides the menus, a release brings them back. */
    @Test
    public void menusSwapHideAndShow() {
        View left = view(R.id.left_panel), left2 = view(R.id.left_panel2), right = view(R.id.right_panel);
        // The container width is where the right panel sits when it is hidden.
        int width = activity.mContainer.getWidth();
        click(R.id.btn_more);
        // btn_more moves the first left column out by its own width and brings the second to 0.
        assertEquals(-left.getWidth(), left.getX(), 0);
        assertEquals(0, left2.getX(), 0);
        click(R.id.btn_settings);
        // Opening settings shows its panel fully opaque.
        assertEquals(1, view(R.id.panel_settings).getAlpha(), 0);
        View surface = activity.mPreview.mSurfaceView;
        // A press on the preview hides everything: the left column to the left, the right panel
        // past the width, the top panel above.
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        idle(1000);
        assertEquals(-left2.getWidth(), left2.getX(), 0);
        assertEquals(width, right.getX(), 0);
        assertEquals(-view(R.id.top_panel).getHeight(), view(R.id.top_panel).getY(), 0);
        assertEquals(View.GONE, view(R.id.panel_settings).getVisibility());
        // The release restores the swapped state, with the second column still in and the first
        // still out.
        surface.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        idle(1000);
        assertEquals(0, left2.getX(), 0);
        assertEquals(-left.getWidth(), left.getX(), 0);
        assertEquals(width - right.getWidth(), right.getX(), 0);
        assertEquals(0, view(R.id.top_panel).getY(), 0);
    }

    MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // The point (100, 100) lies inside the surface; metaState is 0.
        return MotionEvent.obtain(now, now, action, 100, 100, 0);
    }
}
