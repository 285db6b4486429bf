package com.Drasafen.GamesNews;

/**
 * Shared configuration. Keys here are names stored in SharedPreferences, so renaming one loses
 * values already saved.
 */
public class Constants {

    // AdMob Config
    static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
    static final String ADMOB_PUBLISHER_ID_NEW = "YOUR_ADMOB_AD_UNIT_ID";

    // Default contact email provided in the App
    static final String ARNABYTES_EMAIL = "contact@newsapp.example";

    // Url with App in GooglePlay to rate public app.
    static final String GOOGLE_PLAY_APP_ADS_URL = "http://play.google.com/store/apps/details?id=com.Drasafen.GamesNews";

    // Url with App AdsFree in GooglePlay to rate public app.
    static final String GOOGLE_PLAY_APP_ADSFREE_URL = "http://play.google.com/store/apps/details?id=com.Drasafen.GamesNewsAdsFree";

    // Crash report tool: BugSense.
    static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";

    // Preferences filename.
    static final String PREFERENCES_FILENAME = GamesNewsActivity.class.getPackage().getName();

    // Since first use dialog config: Notify rate in the app and rate button (30 days)
    static final String FIRST_DAY_APP_USED = "FIRST_DAY_APP_USED";
    /**
     * Set to true by the "already rated" button. Once it is true, the rating check in
     * GamesNewsActivity does nothing.
     */
    static final String RATE_APP_ALREADY_RATED = "RATE_APP_ALREADY_RATED";
    /**
     * Day thresholds for the rating dialog: at least WEEK but under MONTH days shows the week
     * dialog, and MONTH or more shows the month dialog. Both values are also used as dialog ids,
     * so they must stay distinct.
     */
    static final int SINCE_FIRST_USE_MONTH_ELAPSED = 30;
    static final int SINCE_FIRST_USE_WEEK_ELAPSED = 7;

    // Default encoding.
    public static final String DEFAULT_ENCODING = "utf-8";

    // User Preferences keys.
    static final String PREFERENCES_KEY_LANGUAGE = "pref_key_language";
    static final String PREFERENCES_KEY_LOAD_IMAGES = "pref_key_load_images";
    /**
     * Written back to this default whenever GamesNewsActivity detects a new app version.
     */
    static final boolean PREFERENCES_DEFAULT_LOAD_IMAGES = true;
    static final String PREFERENCES_KEY_DELETE_CACHE = "pref_key_delete_cache";
    static final String PREFERENCES_KEY_SHOWHIDE_WEBS = "pref_key_showhide_webs";

    // First time in the app flag to launch the Tutorial screen.
    static final String FIRST_TIME_IN_THE_APP = "FIRST_TIME_IN_THE_APP";

    // Store the app version in order to show the update screen with the changelog.
    static final String LATEST_VERSION_AVAILABLE = "LATEST_VERSION_AVAILABLE";

    // Websites.txt.
    public static final String WEBS_FILENAME = "websites.txt";

    //RSSSponsor
    static final boolean SPONSORED_HEADLINE_RSS_ACTIVE = false;//Put true if enable Sponsored Headline
    static final boolean SPONSORED_TAB_RSS_ACTIVE = false;//Put true if enable Sponsored Tab
    /**
     * Webs whose name matches either sponsored name, ignoring case, never get a regular tab.
     */
    static final String SPONSORED_HEADLINE_RSS_NAME = "RSS_NAME";//Sponsored Headline
    static final String SPONSORED_TAB_RSS_NAME = "rss_name";//SponsoredTab
    static final String SPONSORED_HEADLINE_RSS_URL = "no_url";//Sponsored Headline RSS URL
    static final String SPONSORED_TAB_RSS_URL = "no_url";//SponsoredTab
    static final boolean SPONSORED_TAB_FIX = false;//Put true if make SponsoredTab fix
}
