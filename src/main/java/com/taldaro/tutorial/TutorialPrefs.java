/*
 * Stores one boolean per tutorial key in a private SharedPreferences file, where true means the
 * tutorial should still be shown. true is also the default for an unset key, so clear makes every
 * tutorial show again.
 */
package com.taldaro.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialPrefs {

    private static final String PREFS_NAME = "Tutorials";

    public static final String WATCH_BOOKMARK_MESSAGE = "watch_bookmark_message";
    public static final String MINGLE_BOOKMARK_MESSAGE = "mingle_bookmark_message";
    public static final String READ_CATEGORY_POPUP = "read_category_popup";
    public static final String PROFILE_MENU_POPUP = "profile_menu_popup";
    public static final String GO_HAVEBEEN_POPUP = "go_havebeen_popup";
    public static final String ASK_REGISTER_POPUP = "ask_register_popup";

    public static void clear(Context c) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.apply();
    }

    public static boolean get(Context c, String key) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A key that was never written reads as true, so a new tutorial shows by default.
        return settings.getBoolean(key, true);
    }

    /**
     * apply updates the in-memory value at once, so get sees it immediately, while the disk write
     * finishes asynchronously.
     */
    public static void set(Context c, String key, boolean value) {
        SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
