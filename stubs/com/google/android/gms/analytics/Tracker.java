// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (play-services-analytics):
// hits are accepted and dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
