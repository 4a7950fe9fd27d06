/*
 * Shows the settings screen, building its preference list from the viewer_preferences resource
 * when the activity is created.
 */
package com.taldaro.viewer.activity;


import com.taldaro.travalloon.R;
import android.os.Bundle;
import android.preference.PreferenceActivity;


public class Preferences extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.viewer_preferences);
    }
}
