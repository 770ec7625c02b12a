package com.mivador.hqcamerapro;

import android.hardware.Camera;

import java.util.concurrent.Semaphore;

/**
 * Analyze preview frames and compute histogram
 */
public class PreviewAnalyzer {
	
	Camera mCamera;
	MainActivity mActivity;
	byte[] mData;
	MyPreviewCallback mMyPreviewCallback;

    /**
     * Constructor
     * 
     * @param activity hosting activity
     */
	public PreviewAnalyzer(MainActivity activity) {
		mActivity = activity;
		mMyPreviewCallback = new MyPreviewCallback();
	}
	
	/**
	 * Enable analysis
	 */
	public void enable() {
		mCamera = mActivity.mCamera;
		// The isEnabled check keeps a second enable() from queueing another one-shot callback
		// while one cycle is already running.
		if (mCamera != null && mMyPreviewCallback.isEnabled == false) {
			mMyPreviewCallback.isEnabled = true;
			mMyPreviewCallback.isCanceled = false;
			mCamera.setOneShotPreviewCallback(mMyPreviewCallback);
		}
	}
	
	/**
	 * Disable analysis
	 */
	public void disable() {
		if (mCamera != null) {
			mMyPreviewCallback.isEnabled = false;
			// isCanceled stops the worker from re-arming the callback; the thread itself keeps
			// running and blocks on the semaphore until release().
			mMyPreviewCallback.isCanceled = true;
		}
	}
	
	/**
	 * Stop the analysis thread for good, when the activity is destroyed
	 */
	public void release() {
		mMyPreviewCallback.mHistogramAnalyzerThread.interrupt();
	}
	
	/**
	 * Analyze preview frames
	 */
	private class MyPreviewCallback implements Camera.PreviewCallback {
		
		public boolean isCanceled;			// Stop the analysis thread
		public boolean isEnabled;			// Thread is enabled
		
		int[] histogram = new int[256];		// Histogram data
		
		Runnable mPublishRunnable = new Runnable() {
			@Override
			public void run() {
				mActivity.onHistogramReady(histogram);
			}
		};

		/**
		 * Thread to compute histogram data in background thread
		 */
		private class HistogramAnalyzerThread extends Thread {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				while (true) {
					// Starts at 0 permits, so the thread sleeps until onPreviewFrame releases one, or
					// ends when release() interrupts it.
					try { mSemaphore.acquire(); } catch (InterruptedException e) { return; }
					computeHistogram();
					mActivity.runOnUiThread(mPublishRunnable);
					
					// Wait at least 500ms before generating the next histogram
					try { sleep(500); } catch (InterruptedException e) { return; }
					
					if (!isCanceled) {
						// Queue up next frame
						try { mCamera.setOneShotPreviewCallback(mMyPreviewCallback); } catch (Exception e) { }
					}
				}
			}
		}
		Semaphore mSemaphore;				// Signal that we have a new frame to process
		HistogramAnalyzerThread mHistogramAnalyzerThread;
		
		/**
		 * Constructor
		 */
		public MyPreviewCallback() {
			mSemaphore = new Semaphore(0);
			mHistogramAnalyzerThread = new HistogramAnalyzerThread();
			mHistogramAnalyzerThread.start();
		}
		
		/**
		 * Compute histogram data on the Y channel
		 */
		public void computeHistogram() {
			if (mData != null) {
				// Two thirds of an NV21 buffer is the Y plane. Example: 640x480 gives 460800
				// bytes, so 307200 Y bytes and a stride of 15, about 20480 samples.
				int multiplier = (mData.length * 2 / 3) / 20000;
				// Small frames: sample every byte
				if (multiplier == 0) {
					multiplier = 1;
				}
				for (int i = 0; i < histogram.length; i++) {
					histogram[i] = 0;
				}
				int max = 0;
				// Compute the histogram for the Y plane
				for (int i = 0; i < (mData.length * 2 / 3) / multiplier; i++) {
					// The mask turns signed bytes into luminance indexes 0..255.
					int y = mData[i * multiplier] & 0xff;
					histogram[y]++;
					if (histogram[y] > max) {
						max = histogram[y];
					}
				}
				for (int i = 0; i < histogram.length; i++) {
					// Scales so the highest bin becomes 255 and every other bin is relative to it.
					histogram[i] = (histogram[i] * 255) / max;
				}
			}
		}
		
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Store the new frame
			mData = data;
			
			// Notify the worker thread that a new frame is ready
			mSemaphore.release();
		}
	}
}
