/*
 * Stores user settings as strings in the private "Users" SharedPreferences file and also keeps the
 * user ID in a static field, so repeated reads skip the preferences lookup. Every writer that can
 * touch the user_id key also updates that field, and clear resets it, which keeps the cache and
 * the file in step within one process. The login-based flag is held only in memory and never
 * written to preferences, so it returns to false when the process restarts.
 */
package com.taldaro.user;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

    public static final String USER_PREFERENCE = "Users";
    public static final String USER_ID = "user_id";

    private static String cachedUserId;
    private static boolean loginBased = false;

    public static void clear(Context context) {
        SharedPreferences pref = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
        // Resetting the cache makes the next get read the now empty file and return null.
        cachedUserId = null;
    }

    public static String get(Context context) {
        // A null result is not remembered, so until an ID is saved every call reads preferences
        // again.
        if (cachedUserId == null) {
            // cache the user ID in memory
            cachedUserId = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE)
                    .getString(USER_ID, null);
        }

        return cachedUserId;
    }

    public static boolean isLoginBased() {
        return loginBased;
    }

    public static void set(Context context, String uid) {
        SharedPreferences pref = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USER_ID, uid);
        editor.apply();
        // apply writes to disk in the background, but the cache is set at once, so get returns the
        // new ID immediately.
        cachedUserId = uid;
    }

    public static void setLoginBased(boolean login) {
        loginBased = login;
    }

    public static String get(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        // user_id goes through the cached path; any other key is read straight from the file and
        // gives null when absent.
        if(USER_ID.equals(key))
            return get(context);
        else
            return pref.getString(key, null);
    }

    public static void set(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
        if(USER_ID.equals(key))
            cachedUserId = value;
    }

    public static void set(Context context, String[] keys, String[] values) {
        SharedPreferences pref = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Null arrays or arrays of different lengths, such as two keys with three values, write
        // nothing, though apply still runs on the unchanged editor.
        if(keys != null && values != null && keys.length == values.length) {
            for(int i = 0, len = keys.length; i < len; i++) {
                editor.putString(keys[i], values[i]);
                if(USER_ID.equals(keys[i]))
                    cachedUserId = values[i];
            }
        }
        editor.apply();
    }
}
