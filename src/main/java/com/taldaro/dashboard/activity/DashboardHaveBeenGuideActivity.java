/*
 * Shows the have-been map's guide. Its close button turns off the tutorial flag that makes the
 * dashboard show this guide by itself, then closes the screen.
 */
package com.taldaro.dashboard.activity;

import android.os.Bundle;
import android.view.View;

import com.taldaro.travalloon.R;
import com.taldaro.tutorial.TutorialPrefs;
import com.taldaro.view.TraceCompatActivity;

/**
 * Tells how the have-been map works; once closed, the dashboard doesn't open it again by itself.
 */
public class DashboardHaveBeenGuideActivity extends TraceCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_havebeen_guide);
        findViewById(R.id.btn_havebeen_guide_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before finish; this button is the only place in this
                // activity that clears it.
                TutorialPrefs.set(DashboardHaveBeenGuideActivity.this, TutorialPrefs.GO_HAVEBEEN_POPUP, false);
                finish();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "Go Have Been Guide";
    }
}
