/*
 * Keeps a few app-wide values in one private SharedPreferences file: a launch counter, rated and
 * shared flags, dismissal flags for the tutorial overlay and the front camera warning, and the
 * last stored app version code. Every public method calls initPrefs first, so the static handle is
 * opened lazily on whichever call comes first. Setters write with commit, which saves
 * synchronously before returning. appVersionChanged compares the code Tools.getAppVersionCode
 * reports with the stored one, and updateLastAppVersion stores that code so later checks match.
 */
package com.mivador.hqcamerapro;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	private static SharedPreferences mPrefs = null;
	private static final String PREFS_OTHER = "OTHER_PREFS";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_OVERLAY_DISMISSED = "overlay_dismissed";
	private static final String KEY_ALREADY_RATED = "already_rated";
	private static final String KEY_ALREADY_SHARED = "already_shared";
	private static final String KEY_LAST_APP_VERSION = "last_app_version";
	private static final String KEY_FRONT_CAMERA_WARNING_DISMISSED = "KEY_FRONT_CAMERA_WARNING_DISMISSED";
	
	private static void initPrefs(Context context) {
		if (mPrefs == null) {
		    // Opened once and cached in a static field, so only the first Context passed in is
		    // used.
		    mPrefs = context.getSharedPreferences(PREFS_OTHER, Context.MODE_PRIVATE);
		}
	}
	
	public static void incrementLaunchCount(Context context) {
		initPrefs(context);
		
	    SharedPreferences.Editor editor = mPrefs.edit();
		// A missing key reads as 0, so the first launch stores 1; a stored 4 becomes 5.
		long numLaunches = mPrefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
		editor.putLong(KEY_LAUNCH_COUNT, numLaunches);
		editor.commit();
	}
	
	public static long getLaunchCount(Context context) {
		initPrefs(context);
		
	    return mPrefs.getLong(KEY_LAUNCH_COUNT, 0);
	}

	
	public static boolean getAlreadyRated(Context context) {
		initPrefs(context);
		
	    return mPrefs.getBoolean(KEY_ALREADY_RATED, false);
	}
	
	public static void setAlreadyRated(Context context, boolean value) {
		initPrefs(context);
		
	    SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_ALREADY_RATED, value);
		editor.commit();
	}
	
	public static boolean getAlreadyShared(Context context) {
		initPrefs(context);
		
	    return mPrefs.getBoolean(KEY_ALREADY_SHARED, false);
	}
	
	public static void setAlreadyShared(Context context, boolean value) {
		initPrefs(context);
		
	    SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_ALREADY_SHARED, value);
		editor.commit();
	}
	
	public static int getLastAppVersion(Context context) {
		initPrefs(context);
		
	    // Stays 0 until updateLastAppVersion has run once.
	    return mPrefs.getInt(KEY_LAST_APP_VERSION, 0);
	}
	
	public static void updateLastAppVersion(Context context) {
		initPrefs(context);
		
	    SharedPreferences.Editor editor = mPrefs.edit();
		// Stores whatever Tools.getAppVersionCode returns now, which makes appVersionChanged
		// return false until that code differs.
		editor.putInt(KEY_LAST_APP_VERSION, Tools.getAppVersionCode(context));
		editor.commit();
	}

	public static void setOverlayDismissed(Context context, boolean value) {
		initPrefs(context);
		
	    SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_OVERLAY_DISMISSED, value);
		editor.commit();
	}
	
	public static boolean shouldShowTutorial(Context context) {
		initPrefs(context);
		
		// The tutorial shows until the flag is saved as true, and passing false to
		// setOverlayDismissed makes it show again.
		boolean overlayDismissed = mPrefs.getBoolean(KEY_OVERLAY_DISMISSED, false);
	
		return !overlayDismissed;
	}
	
	public static boolean shouldShowFrontCameraWarning(Context context) {
		initPrefs(context);
		
		// The same default applies here: the warning shows until setFrontCameraWarningDismissed
		// saves true.
		boolean cameraWarningDismissed = mPrefs.getBoolean(KEY_FRONT_CAMERA_WARNING_DISMISSED, false);
	
		return !cameraWarningDismissed;
	}	
	
	public static void setFrontCameraWarningDismissed(Context context, boolean value) {
		initPrefs(context);
		
	    SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_FRONT_CAMERA_WARNING_DISMISSED, value);
		editor.commit();
	}
	
	public static boolean appVersionChanged(Context context) {
		initPrefs(context);
		
		int versionCode = Tools.getAppVersionCode(context);
		// The stored value defaults to 0, so on a fresh install this returns true unless the
		// current code is also 0.
		int lastVersion = getLastAppVersion(context);
		return (versionCode != lastVersion);
	}
	
}
