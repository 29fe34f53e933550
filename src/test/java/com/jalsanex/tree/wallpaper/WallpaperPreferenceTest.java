/*
 * Opens the settings screen and finds the forePref row among its 7. It opens that row's 12-entry
 * dialog, picks position 4 and checks that "4" was stored in the wallpaper's preferences file.
 */
package com.jalsanex.tree.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreferenceTest
{
	@Test
	public void pickingABackgroundStoresItUnderForePref() {
		ListView list = Robolectric.setupActivity(WallpaperPreference.class).getListView();
		// Lets the list fill before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, list.getAdapter().getCount());
		int position = 0;
		// Throws IndexOutOfBoundsException if no row has that key.
		while (!"forePref".equals(((Preference) list.getAdapter().getItem(position)).getKey())) {
			position++;
		}
		list.performItemClick(null, position, position);
		// Clicking a list preference opens its choice dialog, which is read back here through
		// Robolectric.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(12, dialog.getListView().getAdapter().getCount());
		dialog.getListView().performItemClick(null, 4, 4);
		// The dialog closes itself through a runnable that Robolectric does not run.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("com.jalsanex.tree.wallpaper", Context.MODE_PRIVATE).getString("forePref", null);
		assertEquals("4", stored);
	}
}
