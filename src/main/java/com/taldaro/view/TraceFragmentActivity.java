/*
 * When created, reports a screen view to Google Analytics named by the subclass's getScreenName
 * and initializes CrashReporter; it releases CrashReporter on destroy.
 */
package com.taldaro.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.Tracker;
import com.taldaro.TraceApplication;
import com.taldaro.wrapper.CrashReporter;

public abstract class TraceFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GA:Set screen name
        Tracker tracker = ((TraceApplication) getApplication()).getDefaultTracker();
        tracker.setScreenName(getScreenName());
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        CrashReporter.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CrashReporter.release(this);
    }

    public abstract String getScreenName();

}
