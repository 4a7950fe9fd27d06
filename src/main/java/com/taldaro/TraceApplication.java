package com.taldaro;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.taldaro.travalloon.R;

/**
 * Application base that owns the analytics tracker the trace activities and fragments report to.
 */
public class TraceApplication extends LApplication {
    private Tracker tracker;

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
