/*
 * Steps through a tutorial: step 0 shows the logo with empty text, and each button press advances
 * the step and loads the string and drawable named tutorial_step plus the step number. The
 * activity finishes as soon as either resource is missing. The current step is carried to the next
 * instance across a configuration change.
 */
package com.Drasafen.GamesNews;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the tutorial steps one after another. 
 */

public class TutorialActivity extends Activity
{
	/**
	 * 0 means the logo screen; each higher value selects resources by name.
	 */
	int tutorialStep = 0;
	ImageButton ib;
	ImageView iv;
	TextView tv;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Holds the step returned by the previous instance's onRetainNonConfigurationInstance, if
		// any.
		Integer data = (Integer) getLastNonConfigurationInstance();
		if(data != null) {
			tutorialStep = data;
		}
		setupDefaultContentView();
	}

	private void setupDefaultContentView()
	{
		setContentView(R.layout.tutorial);
		tv = (TextView) findViewById(R.id.tutorial_text);
		iv = (ImageView) findViewById(R.id.tutorial_image);
		// A restored step above 0 shows its resources again instead of the logo.
		if(tutorialStep == 0) {
			tv.setText("");
			Drawable dr = getResources().getDrawable(R.drawable.ic_logo_about);
			if(dr != null) {
				iv.setImageDrawable(dr);
			}
		} else {
			setTutorialStepResources();
		}
		ib = (ImageButton) findViewById(R.id.tutorial_button);
		ib.setOnClickListener(new ImageButton.OnClickListener() {

			public void onClick(View v)
			{
				tutorialStep++;
				setTutorialStepResources();
			}
		});
	}

	public void setTutorialStepResources() {
		// getIdentifier returns 0 when no resource has that name; for example, with steps 1 to 3
		// defined, the fourth press gives step 4 and finishes.
		int resID = getResources().getIdentifier("tutorial_step" + tutorialStep, "string", getPackageName());
		if(resID == 0) {
			finish();
		} else {
			// The text is set before the drawable is checked, so a step with a string but no
			// drawable ends the tutorial.
			tv.setText(Html.fromHtml(getString(resID)), TextView.BufferType.SPANNABLE);
			resID = getResources().getIdentifier("tutorial_step" + tutorialStep, "drawable", getPackageName());
			if(resID == 0) {
				finish();
			} else {
				iv.setImageDrawable(getResources().getDrawable(resID));
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The step is boxed to an Integer and read back in onCreate.
		return tutorialStep;
	}
}
