package com.mivador.hqcamerapro;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes the JPEG the camera hands over: to the calling app's EXTRA_OUTPUT uri, or else to a new
 * file of the storage folder, which is then indexed for the last-picture button.
 */
public class MyJpegCallback implements Camera.PictureCallback {

	Context mContext;
	MainActivity mActivity;

	public MyJpegCallback(Context context, MainActivity activity) {
		mContext = context;
		mActivity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		File file = null;
		try {
			OutputStream out;
			// A non-null mOutputFileName is a uri given by the calling app. The picture goes there
			// and is never indexed.
			if (mActivity.mOutputFileName != null) {
				out = mContext.getContentResolver().openOutputStream(Uri.parse(mActivity.mOutputFileName));
			} else {
				file = mActivity.mStorageManager.getOutputMediaFile(StorageManager.MEDIA_TYPE_IMAGE);
				out = new FileOutputStream(file);
			}
			out.write(data);
			out.close();
			// file is null for the uri case, so only pictures in the storage folder are indexed.
			if (file != null)
				StorageManager.addFileToIndex(file, mContext, mActivity);
		} catch (Exception e) {
			Tools.__ERROR__("Picture not saved: " + e);
		}

		// the camera stops its preview after a capture
		camera.startPreview();
		// Runs even when saving failed. file is null for the uri case and may also be null if no
		// file was created.
		mActivity.onPictureSaved(data, file);
	}
}
