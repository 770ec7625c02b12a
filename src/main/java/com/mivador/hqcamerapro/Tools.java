package com.mivador.hqcamerapro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers: logging, app version, camera size choice, rate and share.
 */
public class Tools {
	private static final String TAG = "HQCameraPro";
	// Ratios closer than this count as equal, e.g. 1920x1088 and 864x480 as 16:9.
	private static final double ASPECT_TOLERANCE = 0.03;

	public static void __LOG__(String message) {
		Log.d(TAG, message);
	}

	public static void __ERROR__(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * This is double division, so a zero height gives a non-finite ratio instead of throwing.
	 */
	private static double ratioOf(Camera.Size size) {
		return (double) size.width / size.height;
	}

	private static boolean hasRatio(Camera.Size size, double ratio) {
		return Math.abs(ratioOf(size) - ratio) < ASPECT_TOLERANCE;
	}

	/** The size with the most pixels among those of the given ratio; null when none has it. */
	public static Camera.Size getBiggestSizeForRatio(List<Camera.Size> sizes, double ratio) {
		// Only a strictly larger size replaces best, so ties keep the earlier size in list order.
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			if (hasRatio(size, ratio) && (best == null || size.width * size.height > best.width * best.height))
				best = size;
		}
		return best;
	}

	/**
	 * The biggest size of the given ratio within width x height. When none fits, the size of that
	 * ratio (or, if no size has it, of the closest ratio) nearest in area; null only for an empty list.
	 */
	public static Camera.Size getOptimalSizeForRatioThatFitsInSize(List<Camera.Size> sizes, double ratio, int width, int height) {
		// For example, with 1920x1080, 1280x720 and 640x480 at 16:9 within 1300x800, the result is
		// 1280x720. Within 1000x600 nothing of 16:9 fits, and 1280x720 is nearest to the 600000 px
		// area.
		Camera.Size best = null;
		Camera.Size closest = null;
		for (Camera.Size size : sizes) {
			if (hasRatio(size, ratio) && size.width <= width && size.height <= height
					&& (best == null || size.width * size.height > best.width * best.height))
				best = size;
			// Tracks the nearest ratio over every size, whether it fits or not. It is used only
			// when nothing fits.
			if (closest == null || Math.abs(ratioOf(size) - ratio) < Math.abs(ratioOf(closest) - ratio))
				closest = size;
		}
		// closest is null only for an empty list, so this returns a fitting size or null.
		if (best != null || closest == null)
			return best;

		// If no size has the requested ratio, the fallback switches to the ratio of the closest
		// size, so a result always exists here.
		if (!hasRatio(closest, ratio))
			ratio = ratioOf(closest);
		// Long products keep large bounds from overflowing an int.
		long area = (long) width * height;
		for (Camera.Size size : sizes) {
			if (hasRatio(size, ratio) && (best == null
					|| Math.abs((long) size.width * size.height - area) < Math.abs((long) best.width * best.height - area)))
				best = size;
		}
		return best;
	}

	/** Sorts in place, biggest pixel count first. */
	public static void sortSizes(List<Camera.Size> sizes) {
		Collections.sort(sizes, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size a, Camera.Size b) {
				// Subtracting pixel counts puts the bigger size first. Collections.sort is stable,
				// so equal counts keep their order.
				return b.width * b.height - a.width * a.height;
			}
		});
	}

	public static void rateThisApp(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException e) {
			__ERROR__("No app for market:// links");
		}
	}

	public static void shareThisApp(Activity activity) {
		String appName = activity.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, "Попробуйте " + appName + " — удобную камеру для Android: "
				+ "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent, "Поделиться через..."));
	}
}
