/*
 * Keeps a list of access codes in the app's default shared preferences under one key, stored as
 * the list's toString form and read back by splitting on commas. The list is loaded lazily by the
 * first add, remove or get, then cached in a field, and each change rewrites the whole stored
 * string. clearAccessCode wipes every entry in the default preferences, not only this key, and
 * drops the cache so the next call reloads from storage.
 */
package com.taldaro.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class AccessCodeStore {

    private static final String PREF_KEY = "PreferenceAccessCode";

    private SharedPreferences preferences;

    private ArrayList<String> accessCodes;

    public AccessCodeStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void saveAccessCodes() {
        SharedPreferences.Editor editor = preferences.edit();
        // An empty list stores null, which removes the key; a list of "B" then "A" is stored as
        // "[B, A]".
        editor.putString(PREF_KEY, accessCodes.size() > 0
                ? accessCodes.toString() : null);
        // commit writes synchronously, so the value is on disk before the method returns.
        editor.commit();
    }

    private ArrayList<String> loadAccessCodes() {
        ArrayList<String> list = new ArrayList<>();
        String code = preferences.getString(PREF_KEY, null);
        if (code != null) {
            // "[B, A]" splits into "[B" and " A]", which normalizeCode turns into "B" and "A".
            String[] codes = code.split(",");
            if (codes != null && codes.length > 0) {
                for (String c : codes) {
                    String normalized = normalizeCode(c);
                    // Drops empty pieces, such as the single "" that "[]" would give.
                    if (normalized != null && !normalized.equals("")) {
                        list.add(normalized);
                    }
                }
            }
        }
        return list;
    }

    public ArrayList<String> addAccessCode(String code) {
        if (accessCodes == null) {
            accessCodes = loadAccessCodes();
        }
        // New codes go to the front, and no duplicate check is made, so the same code can appear
        // twice.
        accessCodes.add(0, code);
        saveAccessCodes();
        // Returns the cached list itself, so changes made by the caller alter the cache without
        // being saved.
        return accessCodes;
    }

    public void clearAccessCode() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();

        accessCodes = null;
    }

    public ArrayList<String> getAccessCodes() {
        if (accessCodes == null) {
            accessCodes = loadAccessCodes();
        }
        return accessCodes;
    }

    public ArrayList<String> removeAccessCode(String code) {
        if (accessCodes == null) {
            accessCodes = loadAccessCodes();
        }
        // Removes only the first equal entry; the list is saved again even when nothing matched.
        accessCodes.remove(code);
        saveAccessCodes();
        return accessCodes;
    }

    // Strips the brackets left by the stored list's toString() form
    private String normalizeCode(String code) {
        if (code != null && code.contains("[")) {
            code = code.replace("[", "");
        }
        if (code != null && code.contains("]")) {
            code = code.replace("]", "");
        }
        return code!=null?code.trim():code;
    }

}
