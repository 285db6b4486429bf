/*
 * Tests a site tab's headline list against feeds served from the local folder: RSS and Atom
 * parsing, choosing a charset from the response header or the XML declaration, empty and failed
 * feeds, the offline alert, opening an article, sharing from the long-press menu, and suggesting a
 * site by mail. RSS holds two items, the first with an escaped bold tag, and ArticleTest reuses
 * it. firstTabWithRss serves RSS as IGN's feed in Latin-1 with a header that names that charset,
 * and returns the first tab once its feed has loaded.
 */
package com.Drasafen.GamesNews;

import static com.Drasafen.GamesNews.host.PhoneStart.headlines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsListTest extends AppCase {

	/**
	 * The title's markup is escaped, so it parses to <b>Pokémon</b> review, and the list is
	 * expected to strip the tags. The é is outside ASCII, so reading the feed in the wrong charset
	 * would garble it.
	 */
	static final String RSS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel><title>Feed</title>"
			+ "<item><title>&lt;b&gt;Pokémon&lt;/b&gt; review</title><link>http://example.test/a</link></item>"
			+ "<item><title>Second headline</title><link>http://example.test/b</link></item></channel></rss>";

	NewsListActivity firstTabWithRss() throws Exception {
		// The header's charset wins over the declaration's: the bytes are Latin-1.
		server.contentType = "application/rss+xml; charset=ISO-8859-1";
		feed("ign", RSS, "ISO-8859-1");
		return shownTab(launch());
	}

	@Test
	public void listsRssTitlesWithoutMarkupInTheHeadersCharset() throws Exception {
		NewsListActivity news = firstTabWithRss();
		assertEquals(Arrays.asList("Pokémon review", "Second headline"), headlines(news));
		// The list's loading dialog is expected to be the latest dialog shown, and closed once the
		// feed is in.
		assertEquals(news.dialog, ShadowDialog.getLatestDialog());
		assertFalse(news.dialog.isShowing());
	}

	@Test
	public void refreshListsAtomEntriesInTheDeclaredCharsetWithBareAmpersands() throws Exception {
		NewsListActivity news = firstTabWithRss();
		// text/xml with no charset leaves the choice to the XML declaration, ISO-8859-1 here.
		server.contentType = "text/xml";
		feed("ign", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Atom</title>"
				+ "<entry><title>Café & bar</title><link href=\"http://example.test/atom\"/></entry></feed>", "ISO-8859-1");
		shadowOf(news).clickMenuItem(R.id.menu_refresh_feed);
		// waitForFeed reads feedDownloader again, so it waits on whatever task the refresh left
		// there.
		waitForFeed(news);
		assertEquals(Arrays.asList("Café & bar"), headlines(news));
		ListView list = (ListView) news.findViewById(R.id.itemslist);
		list.performItemClick(null, 0, 0);
		assertEquals("http://example.test/atom", shadowOf(app).getNextStartedActivity()
				.getBundleExtra(NewsListActivity.ITEM_INTENT_NAME).getString("link"));
	}

	@Test
	public void emptyOrFailedFeedShowsNoContent() throws Exception {
		// An RSS channel with no items; the tab is expected to have no item list view at all.
		feed("ign", "<rss version=\"2.0\"><channel><title>Empty</title></channel></rss>", "utf-8");
		GamesNewsActivity main = launch();
		NewsListActivity news = shownTab(main);
		assertNull(news.findViewById(R.id.itemslist));
		// GameSpot's feed file is missing: the server answers 404.
		main.getTabHost().setCurrentTab(1);
		news = shownTab(main);
		// Confirms that tab 1 is GameSpot before checking that it shows no list either.
		assertEquals("GameSpot", news.getIntent().getBundleExtra("com.Drasafen.GamesNews.rssFeed_Extra").getString("webName"));
		assertNull(news.findViewById(R.id.itemslist));
	}

	@Test
	public void offlineShowsTheNoInternetAlert() throws Exception {
		// A null active network is what Utils.isInternetAvailable reads as offline, and the launch
		// is expected to show the no-internet alert.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		launch();
		assertEquals(app.getString(R.string.dialog_no_internet_available_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void tapOpensTheArticleWithTitleLinkAndSite() throws Exception {
		NewsListActivity news = firstTabWithRss();
		((ListView) news.findViewById(R.id.itemslist)).performItemClick(null, 1, 1);
		// Position 1 is the second item. The article intent carries its title, link and site name
		// in the ITEM_INTENT_NAME bundle.
		Intent article = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsListItemDescriptionActivity.class.getName(), article.getComponent().getClassName());
		Bundle item = article.getBundleExtra(NewsListActivity.ITEM_INTENT_NAME);
		assertEquals("Second headline", item.getString("title"));
		assertEquals("http://example.test/b", item.getString("link"));
		assertEquals("IGN", item.getString("siteName"));
	}

	@Test
	public void longPressShareSendsTheLinkThroughAChooser() throws Exception {
		NewsListActivity news = firstTabWithRss();
		ListView list = (ListView) news.findViewById(R.id.itemslist);
		// The menu item is given a ContextMenuInfo for row 0 by hand. The share is expected to use
		// that position, which is the first item's link.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
		news.onContextItemSelected(new RoboMenuItem(R.id.menu_share) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://example.test/a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void suggestSendsAnEmailOrToastsWithoutAMailApp() throws Exception {
		NewsListActivity news = shownTab(launch());
		shadowOf(news).clickMenuItem(R.id.menu_suggest_website);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app.getString(R.string.menu_suggest_website), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// With checkActivities(true), startActivity throws when no activity matches, as on a phone
		// without a mail app. The second call is then expected to show the no-mail-client toast.
		shadowOf(app).checkActivities(true);
		news.launchSuggestWebsite();
		assertEquals(app.getString(R.string.error_no_mail_client), ShadowToast.getTextOfLatestToast());
	}
}
