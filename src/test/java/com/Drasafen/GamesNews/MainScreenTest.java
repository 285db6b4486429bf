/*
 * Tests the main screen and what it starts: building the database and one tab per site on first
 * start, leaving some sites without a tab, the tutorial, the what's-new screen after a version
 * change, the rating reminder timed from the first day of use, the overflow menu, and the about
 * screen. The helpers read the app's preferences file, tap a view found by its text, set the clock
 * a number of days past the stored first use, and press dialog buttons. The PhoneStart helper
 * started also drains the list of started activities, so tests call it to begin a step from empty.
 */
package com.Drasafen.GamesNews;

import static com.Drasafen.GamesNews.host.PhoneStart.started;
import static com.Drasafen.GamesNews.host.PhoneStart.tabTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Drasafen.GamesNews.DB.DBManager;
import com.Drasafen.GamesNews.DB.WebConfigEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreenTest extends AppCase {

	SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the preferences file the app keeps its settings in.
		return app.getSharedPreferences(Constants.PREFERENCES_FILENAME, 0);
	}

	static void tap(Activity activity, String word) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText matches text that contains the word, ignoring case, and only the first
		// match is clicked. The word must pick out the wanted view first, and a word with no match
		// throws.
		found.get(0).performClick();
	}

	@Test
	public void firstStartBuildsTheDatabaseOpensTheIntroAndATabPerSite() {
		GamesNewsActivity main = launch();
		// Five sites are expected from the first build, each with a tab in stored order, and the
		// first tab's intent carries its site name under webName.
		assertEquals(5, new DBManager(app).getWebConfigEntityCount());
		assertEquals(Arrays.asList("TutorialActivity", "WhatsNewActivity"), started(app));
		assertEquals(Arrays.asList("IGN", "GameSpot", "Polygon", "Eurogamer", "Vandal"), tabTitles(main));
		NewsListActivity news = (NewsListActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("IGN", news.getIntent().getBundleExtra("com.Drasafen.GamesNews.rssFeed_Extra").getString("webName"));
	}

	@Test
	public void sponsoredHiddenAndLogolessSitesGetNoTab() {
		launch();
		DBManager db = new DBManager(app);
		List<WebConfigEntity> sites = db.getAllWebConfigEntity();
		// The first three rows are renamed: IGN becomes rss_name, GameSpot becomes NoLogo, and
		// Polygon keeps its name but is hidden. Only Eurogamer and Vandal are expected to keep a
		// tab.
		String[] names = { "rss_name", "NoLogo", "Polygon" };
		for (int i = 0; i < 3; i++) {
			WebConfigEntity site = sites.get(i);
			// visible is 0 only for i == 2, so the two renamed rows stay visible.
			db.updateWebConfigEntity(new WebConfigEntity(site.getId(), names[i], site.getUrl(), site.getOrder(), i == 2 ? 0 : 1, site.getCountry()));
		}
		assertNull(db.getWebConfigEntity("IGN"));
		assertEquals(Arrays.asList("Eurogamer", "Vandal"), tabTitles(launch()));
	}

	@Test
	public void tutorialStepsThroughItsPagesKeepsItsStepOnRotationAndCloses() {
		launch();
		// The first launch started TutorialActivity before WhatsNewActivity, so the next started
		// intent is the tutorial's.
		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals(R.drawable.ic_logo_about, shadowOf(((ImageView) tutorial.get().findViewById(R.id.tutorial_image)).getDrawable()).getCreatedFromResId());
		tutorial.get().findViewById(R.id.tutorial_button).performClick();
		// One click moves the tutorial to step 1. recreate rebuilds the activity as a rotation
		// would, and step 1's text must survive it.
		tutorial.recreate();
		assertEquals(Html.fromHtml(app.getString(R.string.tutorial_step1)).toString(),
				((TextView) tutorial.get().findViewById(R.id.tutorial_text)).getText().toString());
		// Clicks two and three reach steps 2 and 3 with the tutorial still open; the fourth click
		// closes it.
		for (int step = 2; step <= 4; step++) {
			assertFalse(tutorial.get().isFinishing());
			tutorial.get().findViewById(R.id.tutorial_button).performClick();
		}
		assertTrue(tutorial.get().isFinishing());
	}

	@Test
	public void whatsNewShowsOnceAndAgainOnAVersionChangeWithDefaultsRestored() {
		launch();
		// Drains the intro activities of the first start, so the second launch is checked on its
		// own.
		started(app);
		launch();
		assertEquals(Arrays.asList(), started(app));

		// Stores an older version, turns images off and removes the first day of use, then hides
		// IGN. The next launch is expected to start only what's new, store 1.0, and turn images
		// back on.
		prefs().edit().putString("LATEST_VERSION_AVAILABLE", "0.9").putBoolean(Constants.PREFERENCES_KEY_LOAD_IMAGES, false)
				.remove(Constants.FIRST_DAY_APP_USED).commit();
		DBManager db = new DBManager(app);
		WebConfigEntity ign = db.getAllWebConfigEntity().get(0);
		ign.setVisible(0);
		db.updateWebConfigEntity(ign);
		GamesNewsActivity main = launch();
		assertEquals(Arrays.asList("WhatsNewActivity"), started(app));
		assertEquals("1.0", prefs().getString("LATEST_VERSION_AVAILABLE", ""));
		assertTrue(prefs().getBoolean(Constants.PREFERENCES_KEY_LOAD_IMAGES, false));
		// IGN had visible set to 0, so its tab coming first shows its row was made visible again.
		assertEquals("IGN", tabTitles(main).get(0));

		WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
		whatsNew.findViewById(R.id.whatsnew_button).performClick();
		assertTrue(whatsNew.isFinishing());
	}

	void daysAfterFirstUse(int days) {
		// The clock is set to the stored first day plus whole days. 24L makes the product a long:
		// 31 days is 2678400000 ms, which is past the int maximum of 2147483647.
		SystemClock.setCurrentTimeMillis(prefs().getLong(Constants.FIRST_DAY_APP_USED, 0) + days * 24L * 3600 * 1000);
	}

	/** Taps a button of the dialog: the dialog hands the tap on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void ratingReminderAfterAWeekAndAMonthUntilAlreadyRated() {
		// The phone's clock starts at today's date, not at the epoch.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// This launch stores the first day of use at the clock just set, and day 8 is past one
		// week.
		launch();
		daysAfterFirstUse(8);
		launch();
		AlertDialog week = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_rate_week_elapsed_desc), shadowOf(week).getMessage().toString());
		press(week, DialogInterface.BUTTON_POSITIVE);
		// The positive button is expected to open GOOGLE_PLAY_APP_ADS_URL.
		assertEquals(Constants.GOOGLE_PLAY_APP_ADS_URL, shadowOf(app).getNextStartedActivity().getDataString());

		daysAfterFirstUse(31);
		launch();
		AlertDialog month = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_rate_month_elapsed_desc), shadowOf(month).getMessage().toString());
		// The negative button only dismisses, and the reminder is expected again at the next
		// launch.
		press(month, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(month.isShowing());

		launch();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button is expected to end the reminders: the next launch shows no new
		// dialog, so the latest dialog is still this same object.
		press(again, DialogInterface.BUTTON_NEUTRAL);
		launch();
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void overflowMenuTogglesHidesOnBackAndOpensAbout() throws Exception {
		GamesNewsActivity main = launch();
		shownTab(main);
		View menu = main.findViewById(R.id.overflow_menu_container);
		// Menu toggles the overflow container. Back is expected to close an open menu rather than
		// finish the activity, and to finish it only once the menu is closed.
		tap(main, "Menu");
		assertEquals(View.VISIBLE, menu.getVisibility());
		tap(main, "Menu");
		assertEquals(View.GONE, menu.getVisibility());
		tap(main, "Menu");
		main.onBackPressed();
		assertEquals(View.GONE, menu.getVisibility());
		assertFalse(main.isFinishing());

		tap(main, "Menu");
		started(app);
		tap(main, app.getString(R.string.menu_about));
		// Choosing About is expected to close the menu as well.
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(Arrays.asList("AboutActivity"), started(app));
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutShowsTextsWithImagesTheVersionAndRates() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The title is expected to carry version 1.0, and the second text exactly one inline image
		// span.
		assertEquals("About - Version: 1.0", about.getTitle().toString());
		Spanned text = (Spanned) ((TextView) about.findViewById(R.id.about_text2)).getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		about.findViewById(R.id.rate_button).performClick();
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Constants.GOOGLE_PLAY_APP_ADS_URL, rate.getDataString());
	}
}
