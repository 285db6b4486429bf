package com.Drasafen.GamesNews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.widget.Toast;

/**
 * Shows preferences available for Games News application.
 */
public class PreferencesMainActivity extends PreferenceActivity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, so preferences are read from and written to
		// the file the rest of the app uses.
		getPreferenceManager().setSharedPreferencesName(Constants.PREFERENCES_FILENAME);
        addPreferencesFromResource(R.layout.preferences_screen);
        
        // Keys must match the preference screen resource. Otherwise findPreference returns null
        // and the next line throws.
        Preference myPref = (Preference) findPreference("pref_key_showhide_webs"); 
    	myPref.setOnPreferenceClickListener(new OnPreferenceClickListener() { 
            public boolean onPreferenceClick(Preference preference) { 
				Intent intent = new Intent(PreferencesMainActivity.this, PreferencesEditWebsActivity.class);
				PreferencesMainActivity.this.startActivity(intent);
                return true; 
            } 
    	});
    	myPref = (Preference) findPreference("pref_key_delete_cache"); 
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
		// commit() writes the preference synchronously before the database file is deleted.
		SharedPreferences.Editor editor = getSharedPreferences(Constants.PREFERENCES_FILENAME, 0).edit();
		editor.putBoolean("pref_key_load_images", true);
		editor.commit();
		
		deleteDatabase("GamesNewsDB");
		
		Toast.makeText(PreferencesMainActivity.this, R.string.pref_msgbox_reset_values, Toast.LENGTH_LONG).show();
	}
	
}
