/*
 * Asks the system LocationManager for GPS fixes, and for network ones where that provider exists,
 * and forwards fixes and provider enable or disable events to MainActivity. enable() also reports
 * the GPS provider's current state at once, because onProviderEnabled and onProviderDisabled fire
 * only on changes. disable() drops the registrations with both providers in one call.
 */
package com.mivador.hqcamerapro;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Hands location fixes and provider changes to the activity (GPS tags and the GPS icon).
 */
public class MyLocationListener implements LocationListener {

	/**
	 * Minimum time between updates from each provider; the minimum distance passed is 0, so any
	 * move counts once the time has passed.
	 */
	static final long MIN_TIME_MS = 5000;

	MainActivity mActivity;
	LocationManager mLocationManager;

	public MyLocationListener(MainActivity activity) {
		mActivity = activity;
		mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	public void enable() {
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, this);
		// A provider the device lacks would be refused with IllegalArgumentException, so the
		// network provider is asked only when it is listed.
		if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, 0, this);

		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			mActivity.onLocationEnabled(LocationManager.GPS_PROVIDER);
		else
			mActivity.onLocationDisabled(LocationManager.GPS_PROVIDER);
	}

	public void disable() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mActivity.onLocationChanged(location);
	}

	@Override
	public void onProviderEnabled(String provider) {
		mActivity.onLocationEnabled(provider);
	}

	@Override
	public void onProviderDisabled(String provider) {
		mActivity.onLocationDisabled(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
