/*
 * Keeps one cookie string under the key "cookie" in a private preferences file of the same name;
 * reads give null until a value has been saved.
 */
package com.taldaro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CookieStore {

    public static String getCookie(Context context) {
        SharedPreferences pref = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        return pref.getString("cookie", null);
    }

    public static boolean hasCookie(Context context) {
        // Only a missing entry gives false; any saved string counts as a cookie.
        return getCookie(context) != null;
    }

    public static void saveCookie(Context context, String cookie) {
        SharedPreferences pref = context.getSharedPreferences("cookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("cookie", cookie);
        edit.apply();
    }
}
