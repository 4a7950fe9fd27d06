package com.taldaro.viewer.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.taldaro.viewer.AppResources;

/**
 * Settings screen whose entries all come from the viewer_preferences XML resource.
 */
public class Preferences extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(AppResources.LayoutResources.viewer_preferences);
    }
}
