/*
 * Shows the preference screen backed by the app's preferences file and wires two clickable
 * entries: one opens the site-ordering screen, and the other resets the image-loading preference
 * and deletes the database. The reset writes the default image setting synchronously and removes
 * the whole database file before confirming with a toast.
 */
package com.Drasafen.GamesNews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.Drasafen.GamesNews.DB.DBManager;

/**
 * Shows preferences available for Games News application.
 */
public class PreferencesMainActivity extends PreferenceActivity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Must precede addPreferencesFromResource so the screen reads and writes the same file
		// that configureWebClient reads.
		getPreferenceManager().setSharedPreferencesName(Constants.PREFERENCES_FILENAME);
        addPreferencesFromResource(R.layout.preferences_screen);
        
        // Both keys must exist in the preference layout for the listener setup to find them.
        Preference myPref = findPreference(Constants.PREFERENCES_KEY_SHOWHIDE_WEBS); 
    	myPref.setOnPreferenceClickListener(new OnPreferenceClickListener() { 
            public boolean onPreferenceClick(Preference preference) { 
				Intent intent = new Intent(PreferencesMainActivity.this, PreferencesEditWebsActivity.class);
				PreferencesMainActivity.this.startActivity(intent);
                // Returning true marks the click as handled.
                return true; 
            } 
    	});
    	myPref = findPreference(Constants.PREFERENCES_KEY_DELETE_CACHE); 
    	myPref.setOnPreferenceClickListener(new OnPreferenceClickListener() { 
            public boolean onPreferenceClick(Preference preference) { 
                resetPreferencesToDefault();
                return true; 
            } 
    	});
    }

    /**
     * Resets the image loading preference to its default value and deletes the database. 
     */
	private void resetPreferencesToDefault() {
		// Only the image-loading key is reset; other keys are left as they are.
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFERENCES_FILENAME, MODE_PRIVATE).edit();
		editor.putBoolean(Constants.PREFERENCES_KEY_LOAD_IMAGES, Constants.PREFERENCES_DEFAULT_LOAD_IMAGES);
		// commit writes the change synchronously before the database is removed.
		editor.commit();
		
		// Removes the whole database file, including the order and visibility saved by
		// PreferencesEditWebsActivity.
		deleteDatabase(DBManager.DATABASE_NAME);
		
		Toast.makeText(PreferencesMainActivity.this, R.string.pref_msgbox_reset_values, Toast.LENGTH_LONG).show();
	}
	
}
