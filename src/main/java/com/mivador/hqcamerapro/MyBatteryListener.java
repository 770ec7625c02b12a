package com.mivador.hqcamerapro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Hands the battery level, in percent, to the activity's battery icon.
 */
public class MyBatteryListener extends BroadcastReceiver {

	MainActivity mActivity;

	public MyBatteryListener(MainActivity activity) {
		mActivity = activity;
	}

	/**
	 * Each enable() needs one matching disable(); unregistering a receiver that is not registered
	 * throws.
	 */
	public void enable() {
		// ACTION_BATTERY_CHANGED is sticky, so the current level arrives at once.
		mActivity.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public void disable() {
		mActivity.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras default to level 0 of scale 100, which is 0 percent.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// A scale of zero or less is dropped to avoid a division by zero. For example, level 40 of
		// scale 50 gives 40 * 100 / 50 = 80.
		if (scale > 0)
			mActivity.onBatteryLevelChanged(level * 100 / scale);
	}
}
