/*
 * Tests the article screen reached by tapping a headline: the title it shows, the link it loads,
 * sharing, opening in a browser, handling of load errors, the load-images preference, and an empty
 * item. openArticle serves NewsListTest's RSS as IGN's feed, taps the first row of the first tab,
 * and builds the article activity from the intent that tap started.
 */
package com.Drasafen.GamesNews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ArticleTest extends AppCase {

	/** Taps the first headline of the first tab and opens the article it asks for. */
	NewsListItemDescriptionActivity openArticle() throws Exception {
		feed("ign", NewsListTest.RSS, "utf-8");
		NewsListActivity news = shownTab(launch());
		((ListView) news.findViewById(R.id.itemslist)).performItemClick(null, 0, 0);
		// getNextStartedActivity pops the intent the tap started, so the article is built from
		// exactly what the list sent.
		return Robolectric.buildActivity(NewsListItemDescriptionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test
	public void showsTitleLoadsLinkAndSharesOrOpensIt() throws Exception {
		NewsListItemDescriptionActivity article = openArticle();
		assertEquals("Pokémon review", ((TextView) article.findViewById(R.id.itemTitle)).getText().toString());
		assertEquals("http://example.test/a", shadowOf(article.webView).getLastLoadedUrl());
		// The expected title names the site of the first tab, IGN.
		assertEquals("Games News - IGN", article.getTitle().toString());
		assertTrue(article.webView.getSettings().getLoadsImagesAutomatically());

		// Both handlers are called with a null view, so neither may rely on its argument.
		article.shareItem(null);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The chooser wraps the real send intent under EXTRA_INTENT, and the link is in that inner
		// intent's EXTRA_TEXT.
		assertEquals("http://example.test/a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		article.viewExternalBrowser(null);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.test/a", browser.getDataString());
	}

	@Test
	public void loadErrorShowsTheLocalPageAndAnUnsupportedSchemeGoesOut() throws Exception {
		NewsListItemDescriptionActivity article = openArticle();
		WebView web = article.webView;
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client is called by hand, as the WebView would call it on a failed host lookup. The
		// test expects a local error page with a base URL under the app's drawables.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://example.test/a");
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_res/drawable/", page.baseUrl);
		assertTrue(page.data.contains(app.getString(R.string.HTML_ERROR_message)));

		// A link with an unsupported scheme, market: here, is expected to leave the WebView and go
		// out as an ACTION_VIEW intent.
		client.onReceivedError(web, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "scheme", "market://details?id=x");
		Intent out = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("market://details?id=x", out.getDataString());
	}

	@Test
	public void imagesFollowTheLoadImagesPreference() throws Exception {
		// The app is launched once so its start-up has run before the preference is flipped.
		// openArticle then launches again before the WebView reads the preference.
		launch();
		PreferencesMainActivity prefs = Robolectric.buildActivity(PreferencesMainActivity.class).setup().get();
		PreferencesTest.click(prefs, "pref_key_load_images");
		NewsListItemDescriptionActivity article = openArticle();
		assertFalse(article.webView.getSettings().getLoadsImagesAutomatically());
		// With images off, both settings are expected: images are not loaded automatically and
		// network images are blocked.
		assertTrue(article.webView.getSettings().getBlockNetworkImage());
	}

	@Test
	public void missingOrEmptyItemShowsNoContent() {
		// The item bundle carries no title or link. The screen is expected to have no title view
		// and no WebView at all, rather than an empty page.
		Intent empty = new Intent(app, NewsListItemDescriptionActivity.class).putExtra(NewsListActivity.ITEM_INTENT_NAME, new Bundle());
		NewsListItemDescriptionActivity article = Robolectric.buildActivity(NewsListItemDescriptionActivity.class, empty).setup().get();
		assertNull(article.findViewById(R.id.itemTitle));
		assertNull(article.webView);
	}
}
