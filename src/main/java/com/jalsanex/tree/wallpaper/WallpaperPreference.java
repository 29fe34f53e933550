/*
 * Shows the settings from R.xml.preferences, stored under the service's preferences name.
 */
package com.jalsanex.tree.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, which keeps its values in the preferences file the service reads.
 */
public class WallpaperPreference extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the preferences are loaded, or they bind to the default file.
		getPreferenceManager().setSharedPreferencesName(LiveWallpaperService.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.preferences);
	}
}
