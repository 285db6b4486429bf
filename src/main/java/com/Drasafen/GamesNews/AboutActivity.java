/*
 * Shows the about screen. It fills four text views from string resources, turning three of them
 * from HTML into spannable text. Two of those get clickable links, and their inline images are
 * resolved by name to drawables through the inner image getter. The rate button opens the store
 * page through rateButtonClick, and the window is stretched to fill the screen. The title gets the
 * installed version name appended when the package lookup succeeds.
 */
package com.Drasafen.GamesNews;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutActivity extends Activity {

    static final String TAG = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDefaultContentView();
    }

    private void setupDefaultContentView() {
        setContentView(R.layout.about);
        TextView aboutText = (TextView) findViewById(R.id.about_text);
        aboutText.setText(getString(R.string.about_content1));
        TextView aboutText2 = (TextView) findViewById(R.id.about_text2);
        aboutText2.setMovementMethod(LinkMovementMethod.getInstance());
        // about_content2 is a format string whose single argument is the ads-free store URL; img
        // tags in the result are resolved through ImageGetter and no custom tag handler is given.
        aboutText2.setText(Html.fromHtml(getString(R.string.about_content2, Constants.GOOGLE_PLAY_APP_ADSFREE_URL), new ImageGetter(), null), TextView.BufferType.SPANNABLE);
        TextView licensedCodeText = (TextView) findViewById(R.id.about_licensed_code);
        // No movement method is set on this view, so any links in the licensed-code text are shown
        // but do not respond to taps.
        licensedCodeText.setText(Html.fromHtml(getString(R.string.about_licensed_code)), TextView.BufferType.SPANNABLE);
        TextView translatorsText = (TextView) findViewById(R.id.about_translators);
        translatorsText.setMovementMethod(LinkMovementMethod.getInstance());
        translatorsText.setText(Html.fromHtml(getString(R.string.about_translators), new ImageGetter(), null), TextView.BufferType.SPANNABLE);
        ImageButton rateButton = (ImageButton) findViewById(R.id.rate_button);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateButtonClick();
            }
        });

        // Let the window fill the whole screen.
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String versionName = "";
        try {
            // On success the title reads as about_title, " - ", about_version, ": " and the
            // version name, e.g. "About - Version: 1.2"; if the package is not found, only
            // about_title is used.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            setTitle(getString(R.string.about_title) + " - " +  getString(R.string.about_version) + ": " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            setTitle(getString(R.string.about_title));
        }

    }

    /* Opens the app's store page so the user can rate it. */
    public void rateButtonClick() {
        Uri uri = Uri.parse(Constants.GOOGLE_PLAY_APP_ADS_URL);
        Intent toRate = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(toRate);
    }

    private class ImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            // Maps the img source to a drawable of this package by its lowercased name, e.g. a
            // source "Star" looks up the drawable named star.
            int id = getResources().getIdentifier(source.toLowerCase(), "drawable", getPackageName());
            Drawable dr = getResources().getDrawable(id);
            if (dr != null) {
                // Bounds must be set for the span to get a size; the intrinsic size draws the
                // image at its natural dimensions.
                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            }
            return dr;
        }
    }
}
