/*
 * Shows one news item: init reads the title, link and site name from the bundle in the starting
 * intent, loads the link into a WebView configured from the shared preferences file, and falls
 * back to a no-content layout when the bundle is missing or empty. The inner chrome client swaps
 * the page layout for a full-screen HTML5 video view and back. It also records load progress,
 * which drives the title-bar spinner and decides whether WebView state is handed to the next
 * instance across a configuration change. onStart builds and loads the banner ad once, onResume
 * and onPause forward to the WebView by reflection, and onDestroy detaches and destroys the
 * WebView.
 */
package com.Drasafen.GamesNews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;

public class NewsListItemDescriptionActivity extends Activity
{
	static final String				TAG						= NewsListItemDescriptionActivity.class
																	.getSimpleName();
	/**
	 * Percent threshold checked against WebView progress (0 to 100): the spinner hides only above
	 * it, while state is retained at or above it, so at exactly 90 the spinner still shows but the
	 * state is kept.
	 */
	static final int				MINIMUM_PROGRESS_LOAD	= 90;

	AdView							adView;
	AdRequest						adRequest;
	/**
	 * Set only when init finds a non-empty item bundle; shareItem and viewExternalBrowser do
	 * nothing while it is null.
	 */
	Bundle							localBundle				= null;
	/**
	 * Written by the chrome client's onProgressChanged and read by
	 * onRetainNonConfigurationInstance.
	 */
	int								loadProgress			= 0;
	CustomWebChromeClient			chrome					= null;
	WebView							webView					= null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this precedes init;
		// it enables the spinner toggled in onProgressChanged.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		init();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// adRequest is null only on the first start of this instance, so the ad is built and
		// loaded at most once per instance.
		if(adRequest == null) {
			// The last fix from the network provider may be null, which selects the request
			// without location.
			Location loc = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(loc != null) {
				// The emulator is registered as a test device, so ads served there are test ads.
				adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).setLocation(loc).build();
				Log.d(TAG, "loading add with location info.");
			} else {
				adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				Log.d(TAG, "loading add without location info.");
			}

			adView = (AdView) findViewById(R.id.adView_newsItemDescription);
			// The no-content view has no banner.
			if(adRequest != null && adView != null) {
				adView.loadAd(adRequest);
			}
		}
		// Going full screen replaces the content view, so recreate it
		// to be able to go full screen again
		if(webView != null && chrome != null && chrome.isFullScreenVideoLoaded()) {
			init();
		}
	}

	@Override
	public void onResume()
	{
		if(adView != null) {
			adView.resume();
		}
		super.onResume();
		// Calls WebView.onResume through callHiddenWebViewMethod, after the activity's own resume.
		callHiddenWebViewMethod("onResume");
	}

	@Override
	protected void onPause()
	{
		if(adView != null) {
			adView.pause();
		}

		super.onPause();
		callHiddenWebViewMethod("onPause");
	}

	private void init()
	{
		// The item layout is set first so that the no-content branches below can replace it.
		setContentView(R.layout.newsitemdescription);
		// Use the starting intent to get the news item data
		Intent startingIntent = getIntent();

		// No intent - show the no content view
		if(startingIntent == null) {
			setContentView(R.layout.nocontentavailable);
			return;
		}

		Bundle itemBundle = startingIntent.getBundleExtra(NewsListActivity.ITEM_INTENT_NAME);
		// No data - show the no content view
		if(itemBundle == null || itemBundle.size() == 0) {
			setContentView(R.layout.nocontentavailable);

			return;
		}
		else {
			localBundle = itemBundle;

			TextView tv = (TextView) findViewById(R.id.itemTitle);
			tv.setText(Html.fromHtml(itemBundle.getString("title").toString()),
				TextView.BufferType.SPANNABLE);

			webView = (WebView) findViewById(R.id.webview);
			configureWebClient(webView);
			// Holds the bundle returned by the previous instance's
			// onRetainNonConfigurationInstance; it is null when loading had not reached the
			// threshold, and then the link is loaded again.
			Bundle savedState = (Bundle) getLastNonConfigurationInstance();
			if(savedState != null) {
				webView.restoreState(savedState);
			}
			else {
				webView.loadUrl(itemBundle.getString("link").trim());
			}
			// Produces an activity title of the form "app name - site name".
			setTitle(getString(R.string.app_name) + " - "
					+ itemBundle.getString("siteName"));
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try {
			// closing the HTML5 player
			if(chrome != null) {
				// Closes any full-screen video when the activity stops; if that throws, the
				// activity finishes.
				chrome.onHideCustomView();
			}
		} catch(Exception e) {
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		if(adView != null) {
			adView.destroy();
		}

		super.onDestroy();
		try {
			// Stop the WebView from playing any Html5 Videos
			if(webView == null) {
				return;
			}
			// The WebView is removed from its parent before being cleared and destroyed.
			ViewGroup vg = (ViewGroup) (webView.getParent());
			vg.removeView(webView);
			// Loading an empty page stops any HTML5 video still playing before destroy.
			webView.loadData("", "text/html", Constants.DEFAULT_ENCODING);
			webView.freeMemory();
			webView.clearCache(false);
			webView.destroy();
			// Cleared so callHiddenWebViewMethod and onRetainNonConfigurationInstance skip the
			// destroyed view.
			webView = null;
		
		} catch(Exception e) {
			finish();
		}
	}

	/**
	 * Looks up a public no-argument WebView method by name at run time and invokes it on the
	 * current WebView; every failure, including an exception thrown by the method itself, is only
	 * logged.
	 */
	private void callHiddenWebViewMethod(String name)
	{
		if(webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			} catch(NoSuchMethodException e) {
				Log.e(TAG, "No such method: " + name, e);
			} catch(IllegalAccessException e) {
				Log.e(TAG, "Illegal Access: " + name, e);
			} catch(Exception e) {
				Log.e(TAG, "Invocation Target Exception: " + name, e);
			}
		}
	}

	/**
	 * Sends the trimmed item link as plain text through a chooser titled with the share menu
	 * string.
	 */
	public void shareItem(View v)
	{
		if(localBundle != null) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT, localBundle.getString(
				"link").trim());
			startActivity(Intent.createChooser(i, getString(R.string.menu_share)));
		}
	}

	/**
	 * Hands the trimmed item link to another app through a view intent.
	 */
	public void viewExternalBrowser(View v)
	{
		if(localBundle != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(localBundle.getString("link").trim()));
			startActivity(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		// rootContainer is absent while the video container is the content view, so Back then
		// leaves full screen instead of closing the activity.
		View rootView = findViewById(R.id.rootContainer);
		if(rootView == null && chrome != null) {
			chrome.onHideCustomView();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void configureWebClient(WebView wb)
	{
		// One preference drives two settings: when image loading is on, images load and network
		// images are not blocked; when it is off, both are reversed.
		SharedPreferences prefs = getSharedPreferences(Constants.PREFERENCES_FILENAME, MODE_PRIVATE);

		wb.getSettings().setLoadsImagesAutomatically(
			prefs.getBoolean(Constants.PREFERENCES_KEY_LOAD_IMAGES, Constants.PREFERENCES_DEFAULT_LOAD_IMAGES));
		wb.getSettings().setBlockNetworkImage(
			!prefs.getBoolean(Constants.PREFERENCES_KEY_LOAD_IMAGES, Constants.PREFERENCES_DEFAULT_LOAD_IMAGES));
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setBuiltInZoomControls(true);
		wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		wb.getSettings().setPluginsEnabled(true);

		// A new chrome client is created on each init, which resets the full-screen flag checked
		// in onStart.
		chrome = new CustomWebChromeClient(this);
		wb.setWebChromeClient(chrome);
		wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);

				// If error -10 transfer to external browser
				if(errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
						startActivity(intent);
						view.goBack();
					} catch(ActivityNotFoundException ex) {
						view.goBack();
					}
				}
				else {
					Log.i(TAG, "WebKit Error received. Data:: desc:" + description + "//failingUrl:"
							+ failingUrl);
					// Other errors replace the page with the error HTML string formatted with the
					// message string; the base URL under android_res/drawable lets that HTML
					// reference drawable resources by relative name.
					view.loadDataWithBaseURL("file:///android_res/drawable/", getString(
							R.string.HTML_ERROR, getString(R.string.HTML_ERROR_message)),
						"text/html", Constants.DEFAULT_ENCODING, null);
				}
			}

		});
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Example: at 85 percent null is returned and the next instance reloads the link; at 90 or
		// more the WebView state is saved into the returned bundle.
		if(loadProgress < MINIMUM_PROGRESS_LOAD) {
			return null;
		}
		Bundle out = new Bundle();
		if(webView != null) {
			webView.saveState(out);
		}
		return out;
	}

	/**
	 * Swaps the WebView's custom video view in as the whole content view with title and status bar
	 * hidden, and onHideCustomView swaps the saved page layout back; player completion or error
	 * also ends full screen, and progress updates feed loadProgress and the spinner.
	 */
	public class CustomWebChromeClient extends WebChromeClient implements
			MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener
	{
		/**
		 * Fills the window with the video container and centres its content.
		 */
		final FrameLayout.LayoutParams	COVER_SCREEN_GRAVITY_CENTER	= new FrameLayout.LayoutParams(
																			FrameLayout.LayoutParams.MATCH_PARENT,
																			FrameLayout.LayoutParams.MATCH_PARENT,
																			Gravity.CENTER);

		private WebChromeClient.CustomViewCallback	mCustomViewCallback;
		private RelativeLayout						originalContentContainer;
		private FrameLayout							videoContainer;
		/**
		 * Becomes true only after a full-screen swap completes.
		 */
		private boolean								fullScreenVideoLoaded		= false;

		private NewsListItemDescriptionActivity		containerActivity;

		public CustomWebChromeClient(NewsListItemDescriptionActivity parentActivity)
		{
			this.containerActivity = parentActivity;
		}

		public boolean isFullScreenVideoLoaded()
		{
			return fullScreenVideoLoaded;
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
		{
			try {
				super.onShowCustomView(view, callback);

				// Only FrameLayout custom views are handled; anything else is ignored without
				// storing the callback.
				if(view == null || (!(view instanceof FrameLayout))) {
					return;
				}

				this.videoContainer = (FrameLayout) view;
				this.mCustomViewCallback = callback;
				// If rootContainer is already gone, for example during a second show, nothing more
				// is changed.
				originalContentContainer = (RelativeLayout) containerActivity
						.findViewById(R.id.rootContainer);

				if(originalContentContainer == null) {
					return;
				}

				originalContentContainer.setVisibility(View.GONE);
				videoContainer.setBackgroundColor(Color.BLACK);
				videoContainer.setVisibility(View.VISIBLE);
				// Replacing the content view detaches the page layout, which stays in
				// originalContentContainer to be restored.
				containerActivity.setContentView(videoContainer,
					COVER_SCREEN_GRAVITY_CENTER);

				// Hide title bar & status bar
				((View) containerActivity.findViewById(android.R.id.title).getParent()).setVisibility(
					View.GONE);
				// FLAG_FULLSCREEN hides the status bar; FLAG_FORCE_NOT_FULLSCREEN is cleared
				// because it would override it.
				containerActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
				containerActivity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

				videoContainer.requestLayout();
				fullScreenVideoLoaded = true;
			} catch(Exception e) {
				// Any failure during the swap reverts what it can and closes the activity.
				onHideCustomView();
				containerActivity.finish();
			}
		}

		@Override
		public void onHideCustomView()
		{
			try {
				// Each early return leaves the screen as it is when a step of the show sequence
				// never happened.
				if(videoContainer == null) {
					return;
				}

				videoContainer.setVisibility(View.GONE);
				videoContainer.destroyDrawingCache();

				if(mCustomViewCallback == null) {
					return;
				}

				// The WebView is told the custom view is gone before the page layout is restored.
				mCustomViewCallback.onCustomViewHidden();

				// Show the original content
				if(originalContentContainer == null) {
					return;
				}

				originalContentContainer.setVisibility(View.VISIBLE);
				if(containerActivity != null) {
					// Puts the page layout back as the content view and reverses the title bar and
					// window flags set when showing.
					containerActivity.setContentView(originalContentContainer);

					((View) containerActivity.findViewById(android.R.id.title).getParent()).setVisibility(
						View.VISIBLE);
					containerActivity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					containerActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

					originalContentContainer.requestLayout();
				}

			} catch(Exception e) {
				containerActivity.finish();
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			if(mp != null) {
				// Stops the finished player, then leaves full screen.
				mp.stop();
			}

			onHideCustomView();
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			// Returns true after finishing the activity, which reports the error as handled; false
			// only when no activity is attached.
			onHideCustomView();

			if(this.containerActivity == null) {
				return false;
			}

			containerActivity.finish();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// Example: progress 91 hides the spinner, progress 90 or below shows it.
			loadProgress = progress;
			if(progress > MINIMUM_PROGRESS_LOAD) {
				setProgressBarIndeterminateVisibility(false);
			}
			else {
				setProgressBarIndeterminateVisibility(true);
			}
		}
	}
}
