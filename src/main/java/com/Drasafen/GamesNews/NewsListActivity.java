/*
 * Shows the headlines of one RSS feed and lets the user open, share or refresh them. onCreate
 * builds the list layout, then either restores a feed and downloader kept across a configuration
 * change or starts RSSFeedDownloaderAsync with the URL from the calling intent. The task fetches
 * the feed over HTTP, works out its charset, escapes stray ampersands and parses it with SAX
 * through RSSHandler. onPostExecute stores the result in the activity's feed field and fills the
 * list. A tap opens NewsListItemDescriptionActivity with the item's title, link and site name, and
 * a long press offers to share the link.
 */
package com.Drasafen.GamesNews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.Drasafen.Utils;
import com.telvevel.androidrss.RSSFeed;
import com.telvevel.androidrss.RSSHandler;
import com.telvevel.androidrss.RSSItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Lists the headlines of one feed. The URL ("webURL") and site name ("webName") come from the
 * bundle extra "com.Drasafen.GamesNews.rssFeed_Extra", and without that bundle the no-content layout
 * is shown.
 */
public class NewsListActivity extends Activity {
	/**
	 * Connect timeout in milliseconds (10 s), passed to HttpConnectionParams in getFeed.
	 */
	static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Age limit for closeIdleConnections just before the connection manager is shut down: 15000
	 * ms.
	 */
	static final int CONNECTION_IDLE_TIMEOUT = 1000 * 15; //in millisecs
	static final String TAG = NewsListActivity.class.getSimpleName();

	/**
	 * Kept in a field so a retained task can be handed to the next instance and reattached there;
	 * null until loadNewsContent runs or a cache is restored.
	 */
	RSSFeedDownloaderAsync feedDownloader;
	/**
	 * Set only by onPostExecute with a non-empty feed or by restoring the retained cache, and
	 * cleared in onDestroy; the click handler checks it for null.
	 */
	private RSSFeed feed;

	/**
	 * Key of the bundle that carries title, link and siteName to the description activity.
	 */
	static final String ITEM_INTENT_NAME = "com.Drasafen.GamesNews.NewsItem_Extra";

	/**
	 * Map keys shared by onRetainNonConfigurationInstance, which writes them, and cacheAvailable,
	 * which reads them.
	 */
	static final String feedCacheName = "cachedFeed";
	static final String downloaderCacheName = "cachedDownloader";

	/**
	 * The single progress dialog, built lazily by showProgressDialog and closed from several
	 * places.
	 */
	Dialog dialog;
	Animation animMushroomRotate;

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	final static int DIALOG_NO_INTERNET = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupDefaultContentView();

		// A download starts only when nothing was restored, so a rotation during a download does
		// not start a second one.
		if(!cacheAvailable())
			loadNewsContent();
	}

	@Override
	public void onStart() {
		super.onStart();

		//Basic Internet availability check
		if(Utils.isInternetAvailable(this) == false) { //show an alert
			// The alert is built and managed by the Activity through onCreateDialog; the field
			// dismissed below is the progress dialog, so only the spinner closes while the alert
			// stays up.
			showDialog(DIALOG_NO_INTERNET);

			//close the pop up
			if(dialog != null) {
				dialog.dismiss();
			}
			setContentView(R.layout.nocontentavailable);
		}
	}

	private void setupDefaultContentView() {
		//Preparing views and making them react to tapping
		setContentView(R.layout.newslist);

		// One bundle is shared by every click and cleared first, so a siteName from an earlier tap
		// cannot carry over.
		final Bundle itemExtras = new Bundle();
		ListView lv = (ListView) this.findViewById(R.id.itemslist);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemExtras.clear();
				// The tapped position is used directly as the feed item index.
				if (feed != null) {
					Intent itemintent = new Intent(NewsListActivity.this,
							NewsListItemDescriptionActivity.class);

					Intent callingIntent = getIntent();
					Bundle callingBundle = null;
					if(callingIntent != null) {
						callingBundle = callingIntent.getBundleExtra("com.Drasafen.GamesNews.rssFeed_Extra");
					}

					itemExtras.putString("title", feed.getItem(position).getTitle());
					itemExtras.putString("link", feed.getItem(position).getLink());

					if(callingBundle != null)
						itemExtras.putString("siteName", callingBundle.getString("webName").trim());

					// Ensures the description activity always receives a siteName, which is an
					// empty string when the calling bundle is missing.
					if(!itemExtras.containsKey("siteName"))
						itemExtras.putString("siteName","");

					itemintent.putExtra(ITEM_INTENT_NAME, itemExtras);

					startActivity(itemintent);
				}
			}
		});
	}

	/**
	 * Returns true when the list was filled from a kept feed or a retained download is still
	 * running; false tells onCreate to start a new download.
	 */
	private boolean cacheAvailable() {
		boolean result=false;

		if(feed != null) { //see if cached data is already here
			fillNewsList();
			result = true;
		} else {
			//check if we have thread cached
			LinkedHashMap<String,Object> cachedContents = 
				(LinkedHashMap<String,Object>) getLastNonConfigurationInstance();

			if(cachedContents != null) {
				feed = (RSSFeed) cachedContents.get(feedCacheName);
				feedDownloader = (RSSFeedDownloaderAsync) cachedContents.get(downloaderCacheName);

				if(dialog!=null)
					dialog.dismiss();

				//Bind the thread again and check if our thread job is done
				if(feedDownloader != null) {
					feedDownloader.attach(this);
					// A retained task that is still running gets the spinner again on this new
					// instance, and its onPostExecute fills this instance's list because of the
					// attach call above.
					if(feedDownloader.getStatus() == AsyncTask.Status.RUNNING) {
						showProgressDialog(getString(R.string.loading_content));
						return true;
					}
				}
				// A finished retained task leaves its result in the cached feed; if that feed is
				// null, result stays false and a fresh download follows.
				if(feed != null) {
					fillNewsList();
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Called from onCreate and from the refresh menu item; each call builds a new task, because an
	 * AsyncTask can be executed only once.
	 */
	public void loadNewsContent() {
		if(dialog != null) //force to dismiss previous dialog if any
			dialog.dismiss();

		Intent callingIntent = getIntent();
		if (callingIntent != null && callingIntent.hasExtra("com.Drasafen.GamesNews.rssFeed_Extra")) {
			Bundle callingBundle = callingIntent.getBundleExtra("com.Drasafen.GamesNews.rssFeed_Extra");
			if(callingBundle == null)
				setContentView(R.layout.nocontentavailable);
			else {
				feedDownloader = new RSSFeedDownloaderAsync(this);
				// A blank webURL is skipped in doInBackground, which leads to the no-content
				// layout.
				feedDownloader.execute(callingBundle.getString("webURL"));
			}
		} else {
			setContentView(R.layout.nocontentavailable);
		}
	}

	/**
	 * Re-inflates the list layout first, so this also works after nocontentavailable has replaced
	 * it; feed must be non-null here.
	 */
	private void fillNewsList() {
		setupDefaultContentView();
		ListView lv = (ListView) this.findViewById(R.id.itemslist);
		if(lv != null) {
			ArrayList<String> list = new ArrayList<String> ();

			Intent callingIntent = getIntent();
			if (callingIntent != null && callingIntent.hasExtra("com.Drasafen.GamesNews.rssFeed_Extra")) {
				Bundle callingBundle = callingIntent.getBundleExtra("com.Drasafen.GamesNews.rssFeed_Extra");
				if(callingBundle == null)
					setContentView(R.layout.nocontentavailable);
				else {
					for (int i = 0; i < feed.getItemCount(); i++) {
						RSSItem item = feed.getItem(i);
						// Titles can hold markup or entities; Html.fromHtml turns, for example, "A
						// &amp; B" into "A & B".
						list.add(Html.fromHtml(item.getTitle()).toString());
					}

					ArrayList<Integer> sponsoredPos = new ArrayList<Integer>();
					// Position 0 is passed to the adapter as the one sponsored slot.
					sponsoredPos.add(0); //Sponsored pos is only used
					//to check if a banner should be shown in positions given.

					lv.setAdapter(new SimpleListSponsoredHeadlineAdapter(
								this, 
								new int[] { R.layout.newslistitem, 
								R.layout.newslistitem_sponsored },
								new int[] { R.id.listitem },list,
								sponsoredPos,
								false));

					// Registering the list is what lets a long press bring up the share context
					// menu.
					if(lv != null)
						registerForContextMenu(lv);
				}
			} else {
				setContentView(R.layout.nocontentavailable);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater infl = getMenuInflater();
		infl.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for ids it does not know, so the event goes on to other handlers.
		boolean result = true;

		switch (item.getItemId()) {
			case R.id.menu_refresh_feed:
				Log.d(TAG,"Menu->Refreshing RSS Feed.");
				loadNewsContent();
				break;
			case R.id.menu_suggest_website:
				Log.d(TAG,"Menu->Suggest a website");
				launchSuggestWebsite();
				break;
			case R.id.menu_settings:
				Log.d(TAG,"Menu->Preferences menu");
				launchPreferencesScreen();
				break;
			case R.id.menu_about:
				Log.d(TAG,"Menu->About");
				launchAboutScreen();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	public void launchAboutScreen() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	public void launchPreferencesScreen() {
		Intent intent = new Intent(this, PreferencesMainActivity.class);
		startActivity(intent);
	}

	public void launchSuggestWebsite() {
		try {
			//Opens default email client with a blank email
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to mail apps; if none exists, the catch
			// below shows a toast instead.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@feedback.example" });
			i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.menu_suggest_website));
			i.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(i);
		} catch (ActivityNotFoundException exception) {
			Toast.makeText(this, getString(R.string.error_no_mail_client), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater infl = new MenuInflater(this);
		infl.inflate(R.menu.context_menu, menu);
	}

	public boolean onContextItemSelected(MenuItem item) {
		// info.position indexes the feed the same way the click handler does.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		RSSItem rssItem = feed.getItem(info.position);
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.menu_share:
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, rssItem.getLink());
				startActivity(Intent.createChooser(i, getString(R.string.menu_share)));
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids yield null.
		Dialog result = null;
		switch (id) {
			case DIALOG_NO_INTERNET: //No Internet Access
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.dialog_no_internet_available_title));
				alert.setMessage(getResources().getString(R.string.dialog_no_internet_available_desc));
				alert.setIcon(R.drawable.disconnected);
				// A null listener means the button only closes the alert.
				alert.setPositiveButton(getResources().getString(R.string.OK),null);
				result = alert.create();
		}
		return result;
	}

	/**
	 * Builds the dialog once and reuses it; the rotation animation is loaded once and reset on
	 * each show so it restarts from the beginning.
	 */
	private void showProgressDialog(String msg) {
		if(dialog == null) {
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable by the user: it closes only through onPostExecute, onStart,
			// loadNewsContent, cacheAvailable or onDestroy.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.custom_progressbar);
		}
		
		ImageView iv = (ImageView) dialog.findViewById(R.id.custom_progress_image);
		if(animMushroomRotate == null)
			animMushroomRotate = AnimationUtils.loadAnimation(this, R.anim.mushroom_rotate);
		animMushroomRotate.reset();
		iv.startAnimation(animMushroomRotate);
		
		dialog.show();
	}

	/**
	 * The map returned here is what cacheAvailable reads back through
	 * getLastNonConfigurationInstance in the new instance.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		//NOTE: this keeps the feed and the running downloader in memory
		//across configuration changes only
		LinkedHashMap<String,Object> cache = new LinkedHashMap<String,Object>();
		cache.put(downloaderCacheName, feedDownloader);
		cache.put(feedCacheName, feed);
		return cache;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaching stops onPostExecute from touching this destroyed instance; a retained task is
		// reattached to the next one in cacheAvailable.
		if(feedDownloader != null) //Avoid memory leaks and null pointers
			feedDownloader.detach();
		if(dialog != null) { //Avoid memory leaks
			dialog.dismiss();
			dialog = null;
		}
		feed = null; //Let GC remove this
	}

	public void openOptionMenu(View v){
		openOptionsMenu();
	}

	/**
	 * AsyncTask to download and parse the RSS feed without blocking the UI.
	 **/
	private static class RSSFeedDownloaderAsync extends AsyncTask<String, Void, Void>{
		/**
		 * The activity the task reports to, or null while detached; every callback checks it
		 * first.
		 */
		NewsListActivity ac = null;
		/**
		 * Carries the result from doInBackground to onPostExecute, because the task's result type
		 * is Void.
		 */
		RSSFeed tmpFeed = null;

		RSSFeedDownloaderAsync(NewsListActivity ac) {
			attach(ac);
		}

		void attach(NewsListActivity ac) {
			this.ac=ac;
		}

		void detach() {
			ac = null;
		}

		protected void onPreExecute() {
			if(ac!=null)
				ac.showProgressDialog(ac.getString(R.string.loading_content));
		}

		protected Void doInBackground(String... params) {
			// Nothing is fetched while detached or when the URL is blank, so tmpFeed stays null
			// and onPostExecute shows the no-content layout.
			if(ac!=null && !params[0].trim().equals(""))
				tmpFeed = getFeed(params[0]);

			return null;
		}

		protected void onPostExecute(Void unused) {
			if(ac!=null) {
				if(ac.dialog!=null)
					ac.dialog.dismiss();

				// A feed with zero items is handled the same way as a failed download.
				if(tmpFeed != null && tmpFeed.getItemCount() > 0) {
					ac.feed = tmpFeed;  
					ac.fillNewsList();
				} else
					ac.setContentView(R.layout.nocontentavailable);

				System.gc();
			}
		}

		
		/**
		 * Any exception from parser setup, the request, reading or parsing is logged and leaves
		 * feed null; an invalid URL also ends up here, through url.toURI().
		 */
		private RSSFeed getFeed(String urlToRssFeed)
		{
			RSSFeed feed = null;
			try
			{	// setup the parser
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// RSSHandler matches on localName, which SAX only fills in when namespace-aware.
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlreader = parser.getXMLReader();
				try {
					// do not resolve external entities from remote feeds
					xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// parser does not support these features
				}
				RSSHandler theRssHandler = new RSSHandler();
				xmlreader.setContentHandler(theRssHandler);				
				URL url = new URL(urlToRssFeed);
				String pageCharset;
				String content;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpGet request = new HttpGet(url.toURI());
				HttpResponse response = client.execute(request);

				//get the XML from the url
				if(response.getEntity().getContentType().getElements()[0].getParameterByName("charset") != null)
					// we have content-type, so we lookkup charset
					pageCharset = response.getEntity().getContentType().getElements()[0].getParameterByName("charset").getValue();
				else
				{
					//there's no charset in content-type, so we lookup for charset in <xml> tag
					BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), Constants.DEFAULT_ENCODING));
					pageCharset = getEncodingFromXML(br.readLine());
					br.close();
					//Now we have to do again the request to allow again access the InputStream from HttpResponse
					request = new HttpGet(url.toURI());
					response = client.execute(request);
				}

				if(pageCharset == "")
					pageCharset = Constants.DEFAULT_ENCODING;	//fall back to utf-8 when no charset was found
				// The whole body is read into one string before any parsing, so the ampersand
				// escaping below can run over all of it.
				content = streamContentToString(response.getEntity().getContent(), pageCharset);

				// A SAX parser rejects a bare ampersand, so every '&' that does not start lt, gt,
				// quot, apos, amp or a 1 to 4 digit numeric reference is escaped. "Tom & Jerry"
				// becomes "Tom &amp; Jerry", "&#169;" is kept, and "&nbsp;" and "&#12345;" both
				// become "&amp;..." literals.
				content = Pattern.compile("&(?!lt;|gt;|quot;|apos;|amp;|#(?=[0-9]{1,4};))")
						 .matcher(content)
						 .replaceAll("&amp;");
				
				// Consuming the entity releases its connection before the manager is closed.
				response.getEntity().consumeContent();
				// Force-close all connections
				client.getConnectionManager().closeIdleConnections(CONNECTION_IDLE_TIMEOUT, TimeUnit.MILLISECONDS);
				client.getConnectionManager().shutdown();

				// streamContentToString returns null only for a null stream and an empty string
				// after a read error, and both cases leave feed null.
				if(content != null && !content.trim().equals(""))
				{
					//parse the result of our request!
					xmlreader.parse(new InputSource(new StringReader(content)));
					feed = theRssHandler.getFeed();
				}
				else
					feed = null;
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception while getting the feed: " + e.getMessage());
			}
			return feed;
		}
		
		/**
		 * Joins lines without their line breaks, so "<a>\n<b>" becomes "<a><b>". An IOException,
		 * including UnsupportedEncodingException for an unknown charset name, empties the builder
		 * and returns "".
		 */
		private String streamContentToString(InputStream content, String charset)
		{
			String result = null;
			BufferedReader bufferedReaderForContent = null;
			if(content != null)
			{
				BufferedInputStream bis = new BufferedInputStream(content);
				StringBuilder stringBuilder = new StringBuilder();
				String stringReadedLine = null;
				
				try {
					InputStreamReader readerForContent = new InputStreamReader(bis, charset);	
					bufferedReaderForContent = new BufferedReader(readerForContent);
					
					stringReadedLine = bufferedReaderForContent.readLine();
					while(stringReadedLine != null)
			        {
			            stringBuilder.append(stringReadedLine);
			            stringReadedLine = bufferedReaderForContent.readLine();
			        }
					bufferedReaderForContent.close();
				} catch (IOException e) {
					//on read error return an empty string
					stringBuilder.delete(0, stringBuilder.length());
				}
				result = stringBuilder.toString();
			}
			return result;
		}

		/**
		 * Matches only a double-quoted encoding attribute: encoding="UTF-8" gives "UTF-8", while
		 * the single-quoted form encoding='UTF-8' gives "".
		 */
		private String getEncodingFromXML(String xml) {
			String regExp = "encoding=\"([^\"]*)\"";
			Pattern pattern = Pattern.compile(regExp);
			Matcher matcher = pattern.matcher(xml);

			if (matcher.find()) 
				return matcher.group(1);  
			else
				return "";
		}

	}
}
