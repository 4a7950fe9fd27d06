/*
 * Base activity that reports a screen view to Google Analytics under the subclass's getScreenName,
 * and that ties CrashReporter init and release to onCreate and onDestroy.
 */
package com.taldaro.view;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;
import com.taldaro.TraceApplication;
import com.taldaro.wrapper.CrashReporter;

public abstract class TraceCompatActivity extends AppCompatActivity {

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

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are ignored only on API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    public abstract String getScreenName();

}
