/*
 * Tests the settings screens: reordering sites by drag, hiding a site, keeping one site visible,
 * and the reset that deletes the database. click taps a preference by its key through its list
 * row. sitesBy reads the visible or hidden site names in stored order. editSites opens the site
 * editor from the main settings screen, and touch sends one finger event at the vertical middle of
 * a row.
 */
package com.Drasafen.GamesNews;

import static com.Drasafen.GamesNews.host.PhoneStart.tabTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.Drasafen.GamesNews.DB.DBManager;
import com.Drasafen.GamesNews.DB.WebConfigEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class PreferencesTest extends AppCase {

	/** Taps the preference with the key, as a finger on its row does. */
	static void click(PreferencesMainActivity prefs, String key) {
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				// performItemClick with a null view triggers the preference as a tap on its row
				// would. A key that is not in the list clicks nothing.
				list.performItemClick(null, i, i);
			}
		}
	}

	List<String> sitesBy(boolean visible) {
		List<String> names = new ArrayList<String>();
		for (WebConfigEntity site : new DBManager(app).getAllWebConfigEntity()) {
			// visible is an int flag, and any nonzero value counts as visible.
			if ((site.getVisible() != 0) == visible) {
				names.add(site.getWebName());
			}
		}
		return names;
	}

	ActivityController<PreferencesEditWebsActivity> editSites() {
		launch();
		PreferencesMainActivity prefs = Robolectric.buildActivity(PreferencesMainActivity.class).setup().get();
		click(prefs, "pref_key_showhide_webs");
		ActivityController<PreferencesEditWebsActivity> edit = Robolectric.buildActivity(PreferencesEditWebsActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// Drains the main looper so work the editor posted while starting has run before the test
		// touches its rows.
		shadowOf(Looper.getMainLooper()).idle();
		return edit;
	}

	static void touch(ListView list, int action, View row) {
		long now = SystemClock.uptimeMillis();
		// x = 20 lies inside the row, and y is the row's middle, so pointToPosition maps the event
		// to that row.
		MotionEvent event = MotionEvent.obtain(now, now, action, 20, row.getTop() + row.getHeight() / 2f, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void dragMovesASiteAndLeavingSavesTheOrder() {
		ActivityController<PreferencesEditWebsActivity> edit = editSites();
		ListView list = edit.get().getListView();
		// DOWN on row 0 records where the drag starts. The MOVE to row 1 is farther than the touch
		// slop, so the drag begins, and UP on row 2 drops IGN in third place.
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0));
		touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(1));
		touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(2));
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
		// Leaving the editor through pause and stop is expected to save the order, show a toast
		// and finish the editor.
		edit.pause().stop();
		assertEquals(Arrays.asList("GameSpot", "Polygon", "IGN", "Eurogamer", "Vandal"), sitesBy(true));
		assertEquals(app.getString(R.string.pref_msgbox_weborder_saved), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.get().isFinishing());
	}

	@Test
	public void uncheckedSiteIsSavedHiddenAndLosesItsTab() {
		ActivityController<PreferencesEditWebsActivity> edit = editSites();
		// Unchecks row 1, which is GameSpot. The options item with id 1 is expected to save, and
		// the next launch to drop GameSpot's tab.
		edit.get().getListView().getChildAt(1).findViewById(R.id.pref_item_showhide).performClick();
		edit.get().onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(Arrays.asList("GameSpot"), sitesBy(false));
		assertEquals(Arrays.asList("IGN", "Polygon", "Eurogamer", "Vandal"), tabTitles(launch()));
	}

	@Test
	public void uncheckingEverySiteStillLeavesOneVisible() {
		ActivityController<PreferencesEditWebsActivity> edit = editSites();
		ListView list = edit.get().getListView();
		// Every row is unchecked, yet only IGN, the first row, is expected to stay visible after
		// saving.
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).findViewById(R.id.pref_item_showhide).performClick();
		}
		edit.pause().stop();
		assertEquals(Arrays.asList("IGN"), sitesBy(true));
	}

	@Test
	public void resetDeletesTheDatabaseAndTurnsImagesBackOn() {
		launch();
		PreferencesMainActivity prefs = Robolectric.buildActivity(PreferencesMainActivity.class).setup().get();
		// The click flips images from on to off. Reset is then expected to turn them back on,
		// delete the database file and show a toast.
		click(prefs, "pref_key_load_images");
		SharedPreferences sp = app.getSharedPreferences(Constants.PREFERENCES_FILENAME, 0);
		assertFalse(sp.getBoolean(Constants.PREFERENCES_KEY_LOAD_IMAGES, true));
		click(prefs, "pref_key_delete_cache");
		assertTrue(sp.getBoolean(Constants.PREFERENCES_KEY_LOAD_IMAGES, false));
		assertFalse(app.getDatabasePath(DBManager.DATABASE_NAME).exists());
		assertEquals(app.getString(R.string.pref_msgbox_reset_values), ShadowToast.getTextOfLatestToast());
	}
}
