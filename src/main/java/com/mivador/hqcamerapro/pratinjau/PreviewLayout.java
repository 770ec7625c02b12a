package com.mivador.hqcamerapro.pratinjau;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.mivador.hqcamerapro.Tools;

import java.io.IOException;

/**
 * Camera preview: a SurfaceView centred at the ratio of the camera's preview size, as large as
 * fits, with the grid drawn over exactly the same bounds.
 */
public class PreviewLayout extends ViewGroup implements SurfaceHolder.Callback {

    public SurfaceView mSurfaceView;
    public GridlineView gridlineView;

    Camera mCamera;

    public PreviewLayout(Context context) {
        super(context);

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView);

        gridlineView = new GridlineView(context);
        addView(gridlineView);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
        // Remeasures, so the surface takes the preview ratio of this camera.
        requestLayout();
    }

    /**
     * Detaching and attaching the surface view destroys and re-creates its surface, which is then
     * laid out at the ratio of the new preview size. The view itself (and its touch listener)
     * stays the same.
     */
    public void switchCamera(Camera camera) {
        mCamera = camera;
        removeView(mSurfaceView);
        // Index 0 keeps the surface below the grid in drawing order.
        addView(mSurfaceView, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes what the parent allows; only the children get the preview-ratio size.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Fit the preview ratio into the available space; without a camera the surface fills it.
        int previewWidth = width;
        int previewHeight = height;
        if (mCamera != null && width > 0 && height > 0) {
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            // Cross-multiplying compares the ratios without division, and long avoids overflow.
            // For example, in a 1920x1080 space with a 640x480 preview, 921600 > 691200, so the
            // width becomes 1080 * 640 / 480 = 1440.
            if (size != null && (long) width * size.height > (long) height * size.width)
                previewWidth = height * size.width / size.height;
            else if (size != null)
                previewHeight = width * size.height / size.width;
        }

        // Both children get the same exact size, so the grid covers the surface's bounds exactly.
        // For example, a 1080x1920 space with 640x480 gives 1080x810.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY);
        mSurfaceView.measure(childWidthSpec, childHeightSpec);
        gridlineView.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the surface, splitting the leftover evenly. For example, 1920 - 1440 leaves 240
        // on each side.
        int left = (r - l - mSurfaceView.getMeasuredWidth()) / 2;
        int top = (b - t - mSurfaceView.getMeasuredHeight()) / 2;
        for (View child : new View[] { mSurfaceView, gridlineView }) {
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without a camera nothing starts; the preview starts only when a surface is created after
        // a camera is set.
        if (mCamera == null)
            return;
        try {
            mCamera.setPreviewDisplay(holder);
            // The preview display must be set before startPreview().
            mCamera.startPreview();
        } catch (IOException e) {
            Tools.__ERROR__("setPreviewDisplay failed: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped before its surface goes away, including the detach in
        // switchCamera().
        if (mCamera != null)
            mCamera.stopPreview();
    }
}
