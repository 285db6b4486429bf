/*
 * Base for the app's Robolectric tests. Before each test it takes the application, starts a
 * FeedServer over a temporary folder, and hooks it so the sites' rows are pointed at that server
 * on first start. After each test it stops the server. Subclasses write a site's feed with feed,
 * start the main activity with launch, and take the current tab with shownTab, which blocks until
 * the tab's download task ends.
 */
package com.Drasafen.GamesNews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.Drasafen.GamesNews.host.FeedServer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test starts on a fresh phone whose sites' feeds are served from a folder of its own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@Rule
	public TemporaryFolder feeds = new TemporaryFolder();
	FeedServer server;
	Application app;

	@Before
	public void serveFeeds() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new FeedServer(feeds.getRoot());
		// The hook is registered before any launch, so it catches the first start's rebuild of the
		// sites.
		server.pointSitesOnFirstStart(app);
	}

	@After
	public void stopServing() {
		server.stop();
	}

	void feed(String site, String xml, String charset) throws Exception {
		// The file is named after the site in lower case, so "ign" is what the site IGN reads. The
		// text is encoded in the given charset, which lets a test fix the exact bytes served.
		Files.write(new File(feeds.getRoot(), site + ".xml").toPath(), xml.getBytes(Charset.forName(charset)));
	}

	GamesNewsActivity launch() {
		return Robolectric.buildActivity(GamesNewsActivity.class).setup().get();
	}

	/** The shown tab, once its feed download has ended. */
	NewsListActivity shownTab(GamesNewsActivity main) throws Exception {
		NewsListActivity news = (NewsListActivity) main.getLocalActivityManager().getCurrentActivity();
		waitForFeed(news);
		return news;
	}

	void waitForFeed(NewsListActivity news) throws Exception {
		// Polls every 20 ms and idles the main looper between polls, so work the task posts to the
		// main thread runs. After 1000 polls (20000 ms) the assertion fails.
		for (int waited = 0; ((AsyncTask<?, ?, ?>) news.feedDownloader).getStatus() != AsyncTask.Status.FINISHED; waited += 20) {
			assertEquals("feed still loading after 20 s", true, waited < 20000);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
