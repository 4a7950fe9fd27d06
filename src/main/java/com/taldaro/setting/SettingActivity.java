/*
 * Shows the settings screen with a toolbar carrying an up arrow and the settings title. Every way
 * out goes through finish, so leaving always plays the step-in/slide-out animation.
 */
package com.taldaro.setting;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;

/**
 * The settings screen. Its layout holds the Account, Notification, Message and General fragments.
 */
public class SettingActivity extends TraceCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.a_settings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes directly instead of navigating to a parent screen, so the user returns to
        // whatever screen opened settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    public String getScreenName() {
        return "Setting";
    }
}
