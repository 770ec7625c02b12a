/*
 * Loads the preferences from XML, then fills the storage-location list at run time with one
 * DCIM/Camera path per location StorageManager returns, using each path as both its label and its
 * stored value.
 */
package com.mivador.hqcamerapro;

import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.io.File;
import java.util.List;

/**
 * Settings screen; MainActivity re-reads every preference in onResume().
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// offer the DCIM/Camera folder of each writable storage
		List<File> storages = StorageManager.getAllStorageLocations();
		// Example: a storage root /storage/sdcard0 becomes /storage/sdcard0/DCIM/Camera.
		String[] paths = new String[storages.size()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = new File(new File(storages.get(i), Environment.DIRECTORY_DCIM), "Camera").getPath();

		ListPreference storageLocation = (ListPreference) findPreference("pref_storage_location");
		storageLocation.setEntries(paths);
		storageLocation.setEntryValues(paths);
	}
}
