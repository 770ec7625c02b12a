package com.mivador.hqcamerapro;

import android.hardware.Camera;
import android.media.MediaActionSound;

/**
 * Plays the shutter click when the camera takes the picture; created only when sounds are on.
 */
public class MyShutterCallback implements Camera.ShutterCallback {

	Camera mCamera;

	public MyShutterCallback(Camera camera) {
		mCamera = camera;
	}

	@Override
	public void onShutter() {
		// onShutter() fires at the moment of capture, before the JPEG arrives.
		new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
	}
}
