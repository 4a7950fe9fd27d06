/*
 * Wraps the private "Notifications" SharedPreferences file, where notification settings, the
 * device id and the previous device id are all stored as strings. The device id also lives in a
 * static cache: every write of DEVICE_ID updates it, clear resets it, and get(Context) loads it
 * lazily. Writes use apply, so new values are visible to readers in this process immediately while
 * the disk write finishes in the background.
 */
package com.taldaro.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class NotificationPreferences {
    private static final String PREFS_NAME = "Notifications";
    public static final String BEFORE_DEVICE_ID = "before_device_id";
    public static final String DIRECT_MESSAGE = "setting:notification:directmessage";
    public static final String DEVICE_ID = "device_id";
    public static final String MINGLE_POST_MENTION = "setting:notification:mingle:post:mention";
    public static final String MINGLE_COMMENT_MENTION = "setting:notification:mingle:comment:mention";
    public static final String MYQUESTION_ANSWER = "setting:notification:myquestion:answer";
    public static final String MYQUESTION_LIKE = "setting:notification:myquestion:like";
    public static final String MYANSWER_LIKE = "setting:notification:myanswer:like";
    public static final String MYBOOKMARK_ANSWER = "setting:notification:mybookmark:answer";
    public static final String MYTAG_QUESTION = "setting:notification:mytag:question";
    public static final String MYANSWER_OTHERANSWERS = "setting:notification:myanswer:otheranswers";

    /**
     * Caches the device id for quicker access
     */
    private static String cachedDeviceId;

    /**
     * Remove all notification preferences
     *
     * @param context   application context
     */
    public static void clear(final Context context) {
        // Open the shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );

        // Get a reference to the editor and remove all preferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in the file, including the notification settings and before_device_id,
        // not just the device id.
        editor.clear();
        // Apply all the changes
        editor.apply();

        // Clear cache that holds the device id
        cachedDeviceId = null;
    }

    public static String get(Context context) {
        // A null cache means either not yet loaded or no stored value; in the second case the file
        // is read again on every call.
        if (cachedDeviceId == null) {
            // Open the shared preferences
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    PREFS_NAME,
                    Context.MODE_PRIVATE
            );
            // Cache the device id
            cachedDeviceId = sharedPreferences.getString(DEVICE_ID, null);
        }
        return cachedDeviceId;
    }

    /**
     * Updates the stored device id and the cache together, so get(Context) never needs to reread
     * after this call.
     */
    public static void set(Context context, String device_id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_ID, device_id);
        editor.apply();
        cachedDeviceId = device_id;
    }

    /**
     * DEVICE_ID goes through the cache so reads agree with it; any other key is read directly and
     * gives null when absent.
     */
    public static String get(Context context, String preference) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );

        if (DEVICE_ID.equals(preference)) {
            return get(context);
        }

        return sharedPreferences.getString(preference, null);
    }

    /**
     * Writing DEVICE_ID here also updates the cache, so either set overload keeps it in sync.
     */
    public static void set(Context context, String preference, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preference, value);
        editor.apply();
        if (DEVICE_ID.equals(preference)) {
            cachedDeviceId = value;
        }
    }

    /**
     * Each requested key appears in the result, with null when absent; a null or empty array gives
     * an empty map, and duplicate keys collapse into one entry.
     */
    public static HashMap<String, String> get(Context context, String[] preferences) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );

        HashMap<String, String> values = new HashMap<>();

        if (preferences != null && preferences.length > 0) {
            for (String preference : preferences) {
                values.put(
                        preference,
                        sharedPreferences.getString(preference, null)
                );
            }
        }

        return values;
    }

    /**
     * Nothing is written unless both arrays are non-null and equal in length; otherwise an empty
     * edit is applied. If DEVICE_ID appears twice, the last value wins in both the file and the
     * cache.
     */
    public static void set(Context context, String[] keys, String[] values) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE
        );

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (keys != null && values != null && keys.length == values.length) {
            for (int i = 0, size = keys.length; i < size; i++) {
                editor.putString(keys[i], values[i]);
                if (DEVICE_ID.equals(keys[i])) {
                    cachedDeviceId = values[i];
                }
            }
        }
        editor.apply();
    }
}
