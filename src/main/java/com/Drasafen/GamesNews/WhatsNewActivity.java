/*
 * Shows the what's-new text with the ads-free store URL substituted into it, and closes when OK is
 * pressed.
 */
package com.Drasafen.GamesNews;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class WhatsNewActivity extends Activity
{
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setupDefaultContentView();
	}

	private void setupDefaultContentView()
	{
		setContentView(R.layout.whatsnewactivity);
		TextView tv = (TextView) findViewById(R.id.whatsnew_title);
		tv.setText(Html.fromHtml(getString(R.string.whatsnew_title)), TextView.BufferType.SPANNABLE);

		tv = (TextView) findViewById(R.id.whatsnew_content);
		// The URL is a format argument to the content string, and the result is parsed as HTML.
		tv.setText(Html.fromHtml(getString(R.string.whatsnew_content, Constants.GOOGLE_PLAY_APP_ADSFREE_URL)));
		
		Button okButton = (Button) findViewById(R.id.whatsnew_button);
		okButton.setText(getString(R.string.OK));
		okButton.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v)
			{
				finish();
			}
		});

		// Called after setContentView, this sizes the window to full width and the height of its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

}
