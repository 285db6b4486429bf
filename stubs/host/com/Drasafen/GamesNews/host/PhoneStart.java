/*
 * The host's part of a start (Robolectric plays the phone): launches the manifest's launcher
 * activity through its whole first start, with the sites' feeds served from stubs/feeds by
 * FeedServer, prints what the user would see and saves target/main-screen.png.
 * Run it with the README's start command; it is not a test.
 */
package com.Drasafen.GamesNews.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.Drasafen.GamesNews.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

	@Test
	public void start() throws Exception {
		FeedServer server = new FeedServer(new File("stubs/feeds"));
		Application app = RuntimeEnvironment.getApplication();
		server.pointSitesOnFirstStart(app);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		TabActivity main = (TabActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		List<String> opened = started(app);
		opened.add(0, launcher.getSimpleName());
		System.out.println("Opened: " + String.join(", ", opened));

		System.out.println("Tabs: " + String.join(" | ", tabTitles(main)));
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("Shown tab: " + tab.getClass().getSimpleName());
		List<String> headlines = headlines(tab);
		for (int waited = 0; waited < 15000 && headlines.isEmpty(); waited += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			headlines = headlines(tab);
		}
		for (String headline : headlines) {
			System.out.println("Headline: " + headline);
		}
		if (headlines.isEmpty()) {
			System.out.println("Headlines: none (no content)");
		}

		View window = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved: target/main-screen.png");
		server.stop();
	}

	/** The activities started since the last call, in the order they were started. */
	public static List<String> started(Application app) {
		List<String> names = new ArrayList<String>();
		// The shadow hands back the started activities latest first.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			names.add(0, next.getComponent().getShortClassName().substring(1));
		}
		return names;
	}

	/** The titles of the main screen's tabs, in their order. */
	public static List<String> tabTitles(TabActivity main) {
		List<String> titles = new ArrayList<String>();
		TabWidget tabs = main.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title_text)).getText().toString());
		}
		return titles;
	}

	/** The headlines a tab lists; none while it shows no list. */
	public static List<String> headlines(Activity tab) {
		List<String> titles = new ArrayList<String>();
		ListView list = (ListView) tab.findViewById(R.id.itemslist);
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add((String) list.getAdapter().getItem(i));
		}
		return titles;
	}
}
