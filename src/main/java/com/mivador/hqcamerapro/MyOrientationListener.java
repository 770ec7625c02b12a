/*
 * Rounds the sensor's degree reading to the nearest quarter turn and, only when that quarter
 * changes, computes the JPEG rotation from the camera's mounting angle and writes it through
 * MainActivity.commitSetParameters(). It reads and writes MainActivity's lastOrientation,
 * mCameraId and mCamera.
 */
package com.mivador.hqcamerapro;

import android.hardware.Camera;
import android.view.OrientationEventListener;

/**
 * Follows how the phone is held and sets the JPEG rotation, so that saved pictures stand upright.
 */
public class MyOrientationListener extends OrientationEventListener {

	MainActivity mActivity;

	public MyOrientationListener(MainActivity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN || mActivity.mCamera == null)
			return;

		// nearest quarter turn: 0, 90, 180 or 270
		int quarter = ((orientation + 45) / 90 * 90) % 360;
		// Example: 80 gives (125 / 90) * 90 = 90; 320 gives 360 % 360 = 0.
		if (quarter == mActivity.lastOrientation)
			return;
		mActivity.lastOrientation = quarter;

		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mActivity.mCameraId, info);
		int rotation;
		// Front cameras are mirrored, so the turn is subtracted: sensor 270 with quarter 90 gives
		// 180; a back sensor of 90 with quarter 90 also gives 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			rotation = (info.orientation - quarter + 360) % 360;
		else
			rotation = (info.orientation + quarter) % 360;

		// A failure is only logged; lastOrientation has already moved on, so the same quarter is
		// not tried again.
		try {
			Camera.Parameters params = mActivity.mCamera.getParameters();
			params.setRotation(rotation);
			mActivity.commitSetParameters(params);
		} catch (Exception e) {
			Tools.__ERROR__("setRotation failed");
		}
	}
}
