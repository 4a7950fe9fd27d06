/*
 * Stores per-user, per-book sync state in the "synchronizer" preferences. It keeps the time of the
 * last sync attempt and the ETag of the last successful upload, each keyed by a prefix plus user
 * ID plus book code, e.g. "etag_u1B1".
 */
package com.taldaro.sync;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SyncPrefs {

    public static final int SYNC_POLICY_SERVER_ABSOLUTE = 100;
    public static final int SYNC_POLICY_SERVER_PREFERRED = 102;
    public static final int SYNC_POLICY_CLIENT_PREFERRED = 103;

    private static final String PREFS_NAME = "synchronizer";
    private static final String TIMESTAMP_PREFIX = "timestamp_";
    private static final String ETAG_PREFIX = "etag_";

    public static String getLastETag(Context context, String userId, String bookCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(ETAG_PREFIX + "" + userId + bookCode, null);
    }

    public static long getLastTimestamp(Context context, String userId, String bookCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 means no sync has been recorded for this user and book.
        return prefs.getLong(TIMESTAMP_PREFIX + "" + userId + bookCode, -1L);
    }

    public static boolean isOutDated(Context context, String userId, String bookCode) {
        // Example: after setLastState with a timestamp and a null ETag this returns true; a book
        // never synced (-1) is not outdated.
        return getLastTimestamp(context, userId, bookCode) > 0 && getLastETag(context, userId, bookCode) == null;
    }

    public static void setLastState(Context context, String userId, String bookCode, long timestamp, String etag) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TIMESTAMP_PREFIX + "" + userId + bookCode, timestamp);
        // A null ETag removes the stored one, so getLastETag then returns null. apply updates
        // memory at once and writes to disk in the background.
        editor.putString(ETAG_PREFIX + "" + userId + bookCode, etag);
        editor.apply();
    }
}
