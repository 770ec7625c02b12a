/*
 * Maps each face rect the camera reports, up to five, from camera coordinates onto the preview
 * SurfaceView, then sizes, moves and shows one indicator view per face. The five views are looked
 * up once in the constructor, so they must already be in the activity's layout.
 * hideAllFaceIndicators() clears every indicator at once.
 */
package com.mivador.hqcamerapro;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places a face indicator over each of the first five detected faces and hides the others.
 */
public class MyFaceDetectionListener implements Camera.FaceDetectionListener {

	MainActivity mActivity;
	View[] mFaceIndicators;

	public MyFaceDetectionListener(MainActivity activity) {
		mActivity = activity;
		mFaceIndicators = new View[] {
				activity.findViewById(R.id.face_indicator1),
				activity.findViewById(R.id.face_indicator2),
				activity.findViewById(R.id.face_indicator3),
				activity.findViewById(R.id.face_indicator4),
				activity.findViewById(R.id.face_indicator5) };
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		// Face rects use the camera's -1000..1000 space; they are mapped onto the preview surface
		// as setViewfinderPositionByArea() maps a point.
		SurfaceView surface = mActivity.mPreview.mSurfaceView;
		// Example: a 1000 px wide surface gives ratioX 0.5, so rect.left -1000 maps to 0 px and
		// 1000 to 1000 px; the same ratio scales widths.
		float ratioX = (float) surface.getWidth() / 2000;
		float ratioY = (float) surface.getHeight() / 2000;

		for (int i = 0; i < mFaceIndicators.length; i++) {
			View indicator = mFaceIndicators[i];
			// Faces past the fifth get no indicator. Indicators without a face are set GONE, so
			// ones left from an earlier frame vanish.
			if (i < faces.length) {
				Rect rect = faces[i].rect;
				ViewGroup.LayoutParams params = indicator.getLayoutParams();
				params.width = Math.round(rect.width() * ratioX);
				params.height = Math.round(rect.height() * ratioY);
				indicator.setLayoutParams(params);
				// The surface's own position is added because the surface is centred inside
				// PreviewLayout and need not start at 0.
				indicator.setX((rect.left + 1000) * ratioX + surface.getX());
				indicator.setY((rect.top + 1000) * ratioY + surface.getY());
				indicator.setVisibility(View.VISIBLE);
			} else {
				indicator.setVisibility(View.GONE);
			}
		}
	}

	public void hideAllFaceIndicators() {
		for (View indicator : mFaceIndicators)
			indicator.setVisibility(View.GONE);
	}
}
