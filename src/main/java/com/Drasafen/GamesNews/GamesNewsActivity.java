/*
 * Hosts the app's main tabbed screen. On creation it runs the first-launch tutorial check, the
 * version-change check and the rating reminder, then loads the web configurations from the
 * database and builds one tab per visible, non-sponsored web that has a logo drawable, each
 * running NewsListActivity. A banner ad is requested once in onStart and is paused, resumed and
 * destroyed with the activity. Overflow-menu handlers toggle a menu container and forward actions
 * to the current tab's NewsListActivity, while flags in the package-named shared preferences file
 * keep first-run steps from repeating.
 */
package com.Drasafen.GamesNews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.Drasafen.GamesNews.DB.DBManager;
import com.Drasafen.GamesNews.DB.WebConfigEntity;
import com.Drasafen.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telvevel.androidrss.RSSFeed;

import java.util.List;

public class GamesNewsActivity extends TabActivity {

    AdView adView;
    AdRequest adRequest;
    public static RSSFeed SponsoredHeadlineFeed;
    /** Tag for logging. */
    static final String TAG = GamesNewsActivity.class.getSimpleName();

    /**
     * Filled by checkPreferences and read by updateTabsContent, so init must call them in that
     * order.
     */
    private List<WebConfigEntity> wcList;
    public static WebConfigEntity SponsoredHeadlineRssWebConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    public void onStart() {
        super.onStart();

        // adRequest is only null on the first start of this instance, so the ad is built and
        // loaded once rather than on every return to the foreground.
        if (adRequest == null) {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // May be null when no network location is cached; the else branch then builds the
            // request without location.
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


            if (loc != null) {
                // The emulator is registered as a test device so requests made from it receive
                // test ads.
                adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .setLocation(loc)
                        .build();
                Log.d(TAG, "loading add with location info.");
            } else {

                adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();
                Log.d(TAG, "loading add without location info.");
            }

            adView = (AdView) findViewById(R.id.adView_newslist);

            if (adRequest != null) {
                adView.loadAd(adRequest);
            }
        }

    }
    /** Signal to resume the App on the AdView. */
    @Override
    public void onResume() {

        // adView is only assigned in onStart, so this guard, like those in onPause and onDestroy,
        // covers calls made before it is set.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /** Signal to pause the App on the AdView. */
    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Signal to destroy the App on the AdView. */
    @Override
    public void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void setupDefaultContentView() {
        // Setup the default content for the activity
        setContentView(R.layout.main);

        // Reset the behaviour of clicking on the view. If we click out of the
        // overflow menu we hide it.
        View container = findViewById(R.id.overflow_menu_container);
        // Losing focus hides the overflow menu, so moving elsewhere closes it;
        // overflowOpenOptionMenu gives the container focus when it opens it.
        container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    hideActionBarMenu(v);
                }
            }
        });
    }

    private void hideActionBarMenu(View v) {
        // Move the focus back to the tabs and hide the menu.
        View mainView = findViewById(getTabHost().getId());
        // Focus goes back to the tab host before the container is hidden; if the container held
        // focus, its listener may run this method once more, which only hides it again.
        mainView.requestFocus();
        v.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open overflow menu first and finishes the activity only when the menu is
        // not visible.
        View container = findViewById(R.id.overflow_menu_container);
        if (container.getVisibility() == View.VISIBLE) {
            hideActionBarMenu(container);
        } else {
            finish();
        }
    }

    private void updateTabsContent() {
		/* Tab Content */
        TabHost tabHost = getTabHost();
        // Entries whose names match either sponsored RSS name, ignoring case, are skipped, as are
        // entries whose visible flag is 0.
        int length = wcList.size();
        for (int i = 0; i < length; i++) {
            WebConfigEntity wc = wcList.get(i);
            if(wc.getWebName().equalsIgnoreCase(Constants.SPONSORED_HEADLINE_RSS_NAME)==false && wc.getWebName().equalsIgnoreCase(Constants.SPONSORED_TAB_RSS_NAME)==false) {
                if (wc.getVisible() != 0) {
                    Bundle rssFeedExtra = new Bundle();
                    rssFeedExtra.putString("webName", wcList.get(i).getWebName());
                    rssFeedExtra.putString("webURL", wcList.get(i).getUrl());

                    View tab = LayoutInflater.from(this).inflate(R.layout.tab_header_content, null);

                    TextView tv = (TextView) tab.findViewById(R.id.tab_title_text);
                    tv.setText(wc.getWebName());

                    // Logos follow the pattern logo_ plus the lowercased web name, e.g. a web
                    // named "Foo" needs drawable logo_foo; getIdentifier returns 0 when none
                    // exists.
                    int resID = getResources().getIdentifier("logo_" + wc.getWebName().toLowerCase(), "drawable", getPackageName());

                    // Only webs with a logo get a tab.
                    if (resID != 0) {
                        ImageView logo = (ImageView) tab.findViewById(R.id.tab_logo);

                        Drawable dr = getResources().getDrawable(resID);

                        if (dr != null) {
                            logo.setImageDrawable(dr);
                        }

                        Intent intentNewsList = new Intent().setClass(this, NewsListActivity.class);
                        // The name and URL travel as one nested Bundle under this key, so
                        // NewsListActivity must read them as a bundle extra.
                        intentNewsList.putExtra("com.Drasafen.GamesNews.rssFeed_Extra", rssFeedExtra);

                        // The web name doubles as the tab tag.
                        TabHost.TabSpec tabSpec = tabHost.newTabSpec(wc.getWebName()).setIndicator(tab).setContent(intentNewsList);
                        tabHost.addTab(tabSpec);
                    }
                }
            }
        }
        // Selects the first tab added, i.e. the first qualifying web in list order.
        tabHost.setCurrentTab(0);
    }
    private void init() {
        // The tutorial and what's-new screens are started before the content is built, and
        // showUpdatesDialog may delete the database before checkPreferences reads it, so this
        // order decides what the tabs see.
        showTutorial();
        showUpdatesDialog();
        showRatingDialog();
        checkPreferences();
        setupDefaultContentView();
        updateTabsContent();

    }

    private void showTutorial() {
        SharedPreferences sp = getSharedPreferences(Constants.PREFERENCES_FILENAME, MODE_PRIVATE);

        // A missing key counts as the first time; the flag is written false before the tutorial
        // starts, so it is shown only once.
        boolean isFirstTimeInTheApp = true;

        if (sp.contains(Constants.FIRST_TIME_IN_THE_APP)) {
            isFirstTimeInTheApp = sp.getBoolean(Constants.FIRST_TIME_IN_THE_APP, true);
        }

        if (isFirstTimeInTheApp) {
            // 1: Update the preferences.
            sp.edit().putBoolean(Constants.FIRST_TIME_IN_THE_APP, false).commit();
            // 2: Show the tutorial screen.
            Intent tutorialIntent = new Intent(this, TutorialActivity.class);
            startActivity(tutorialIntent);
        }
    }

    private void showUpdatesDialog() {
        // If the package lookup fails, currentVersion keeps its initial value and is still
        // compared and stored.
        String currentVersion = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "EXCEPTION getting versionName from the package: " + e.getMessage());
        }

        boolean showUpdates = true;
        SharedPreferences sp = getSharedPreferences(Constants.PREFERENCES_FILENAME, MODE_PRIVATE);
        // The changelog shows when no version is stored yet or the stored one differs, e.g. stored
        // "1.0" against installed "1.1"; equal versions skip it.
        if (!sp.contains(Constants.LATEST_VERSION_AVAILABLE)) {
            showUpdates = true;
        } else {
            String storedVersion = sp.getString(Constants.LATEST_VERSION_AVAILABLE, "");
            if(storedVersion.equals(currentVersion)) {
                showUpdates = false;
            } else {
                // Case where store version not equal to current version.
                showUpdates = true;
            }
        }

        if(showUpdates) {
            // On a version change the stored version is updated, the load-images preference is
            // reset to its default, and the database is deleted before checkPreferences reads it
            // in init.
            sp.edit().putString(Constants.LATEST_VERSION_AVAILABLE, currentVersion).commit();
            sp.edit().putBoolean(Constants.PREFERENCES_KEY_LOAD_IMAGES, Constants.PREFERENCES_DEFAULT_LOAD_IMAGES).commit();
            this.deleteDatabase(DBManager.DATABASE_NAME);
            Intent whatsNewIntent = new Intent(this, WhatsNewActivity.class);
            startActivity(whatsNewIntent);
        }
    }

    private void showRatingDialog() {

        SharedPreferences sp = getSharedPreferences(Constants.PREFERENCES_FILENAME, MODE_PRIVATE);

        // Once the user taps the already-rated button, none of the reminder logic below runs
        // again.
        boolean alreadyRated = sp.getBoolean(Constants.RATE_APP_ALREADY_RATED, false);

        if (alreadyRated == false) {

            if (!sp.contains(Constants.FIRST_DAY_APP_USED)) {
                // Very first call, store the current day.
                Time time = new Time();
                time.setToNow();
                // Stores the first-use time in milliseconds; it is never moved forward later, so
                // elapsed days keep growing from this point.
                sp.edit().putLong(Constants.FIRST_DAY_APP_USED, time.toMillis(true)).commit();
            } else {
                Time time = new Time();
                Time current = new Time();

                current.setToNow();

                long newMillis = current.toMillis(true);
                long oldMillis = sp.getLong(Constants.FIRST_DAY_APP_USED, 0);

                // A stored value of 0 or less, including getLong's default, is treated as unset
                // and replaced with now.
                if(oldMillis <= 0) {
                    // Very first call case.
                    sp.edit().putLong(Constants.FIRST_DAY_APP_USED, newMillis).commit();
                } else {
                    time.set(oldMillis);

                    // diff [0] = is today | diff > 0 = passed days.
                    long diff = newMillis - oldMillis;

                    if(diff < 0) {
                        // The stored date lies in the future; reset it to now.
                        sp.edit().putLong(Constants.FIRST_DAY_APP_USED, newMillis).commit();
                    } else {
                        // We are in normal case.

                        if(diff == 0 ) {
                            // Do Nothing! Today is the current day.
                        } else if (diff > 0) {
                            // Days 7 to 29 pick the week dialog and 30 or more the month dialog,
                            // e.g. 10 days shows the week message; fewer than 7 shows nothing.
                            // Past 30 days the month dialog comes up on each creation until rated.
                            long days = Utils.toDays(diff);

                            if(days >= Constants.SINCE_FIRST_USE_WEEK_ELAPSED && days < Constants.SINCE_FIRST_USE_MONTH_ELAPSED) {
                                // The elapsed-day constants double as dialog ids, which
                                // onCreateDialog maps back to a message; a managed dialog is
                                // created once per id and reused.
                                showDialog(Constants.SINCE_FIRST_USE_WEEK_ELAPSED);
                            } else if(days >= Constants.SINCE_FIRST_USE_MONTH_ELAPSED) {
                                showDialog(Constants.SINCE_FIRST_USE_MONTH_ELAPSED);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Any id other than the two rating ids yields null.
        Dialog d = null;

        switch (id) {
            case Constants.SINCE_FIRST_USE_WEEK_ELAPSED:
                d = createRateDialog(getString(R.string.dialog_rate_week_elapsed_desc));
                break;
            case Constants.SINCE_FIRST_USE_MONTH_ELAPSED:
                d = createRateDialog(getString(R.string.dialog_rate_month_elapsed_desc));
                break;
        }
        return d;
    }

    private AlertDialog createRateDialog(String alertMessage) {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.dialog_rate_title));
        alert.setMessage(alertMessage);
        alert.setIcon(R.drawable.rate_3stars);
        // OK opens the ad-supported store listing but does not set the already-rated flag, so the
        // reminder can still appear later.
        alert.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse(Constants.GOOGLE_PLAY_APP_ADS_URL);
                Intent toRate = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(toRate);
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.dialog_rate_button_maybe_later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        // Only this button stores the flag that stops future rating reminders.
        alert.setNeutralButton(getResources().getString(R.string.dialog_rate_button_already_rated), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences sp = getSharedPreferences(Constants.PREFERENCES_FILENAME, MODE_PRIVATE);
                sp.edit().putBoolean(Constants.RATE_APP_ALREADY_RATED, true).commit();
            }
        });

        return alert.create();
    }

    private void checkPreferences() {
        // The database is opened just to read every web configuration and is closed straight
        // after.
        DBManager dbHandler = new DBManager(this);
        wcList = dbHandler.getAllWebConfigEntity();
        dbHandler.close();
    }

    public void overflowOpenOptionMenu(View v) {
        View container = findViewById(R.id.overflow_menu_container);
        // Toggles visibility; hiding also moves focus back to the tabs, while showing requests
        // focus so the focus listener can close the menu later.
        container.setVisibility(container.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if(container.getVisibility() == View.GONE) {
            hideActionBarMenu(container);
        } else {
            container.requestFocus();
        }
    }

    public void overflowRefreshFeed(View v) {
        // Refreshes first, then the toggle closes the menu if it is open.
        refreshFeed(v);
        overflowOpenOptionMenu(v);
    }

    public void overflowSuggestWebsite(View v) {
        // The cast relies on every tab running a NewsListActivity; null means no tab activity
        // exists yet, and the action is skipped.
        NewsListActivity news = (NewsListActivity) getLocalActivityManager().getCurrentActivity();
        if (news != null) {
            news.launchSuggestWebsite();
        }
        overflowOpenOptionMenu(v);
    }

    public void overflowPreferences(View v) {
        NewsListActivity news = (NewsListActivity) getLocalActivityManager().getCurrentActivity();
        if (news != null) {
            news.launchPreferencesScreen();
        }
        overflowOpenOptionMenu(v);
    }

    public void refreshFeed(View v){
        NewsListActivity news = (NewsListActivity) getLocalActivityManager().getCurrentActivity();
        if (news != null) {
            news.loadNewsContent();
        }
    }

    public void overflowAbout(View v) {
        NewsListActivity news = (NewsListActivity) getLocalActivityManager().getCurrentActivity();
        if (news != null) {
            news.launchAboutScreen();
        }
        overflowOpenOptionMenu(v);
    }
}
