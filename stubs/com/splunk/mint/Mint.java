// Stand-in for Splunk MINT's com.splunk.mint.Mint (crash reporting): no report service here, so
// sessions, extra data and exceptions are accepted and dropped.
package com.splunk.mint;

import android.content.Context;

public final class Mint {
    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void disableNetworkMonitoring() {
    }

    public static void addExtraData(String key, String value) {
    }

    public static void logException(Exception exception) {
    }

    public static void flush() {
    }

    public static void closeSession(Context context) {
    }
}
