/*
 * Wraps the Read preferences file for single strings, int indices such as the last tab and
 * category, and batches of strings. Writes use apply, and clear removes every key in this file and
 * no other.
 */
package com.taldaro.read;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ReadPrefs {

	public static final String READ_LAST_TAB = "read_last_tab";
	public static final String REDEEM_LAST_CODE = "redeem_last_code";
	public static final String STORE_LAST_CATEGORY = "store_last_category";
	private static final String PREFS_NAME = "Read";
	
	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();

		editor.clear();
		editor.apply();
	}
	
	public static String get(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static int getLastIndex(Context context, String key) {
		// Unset indices read as 0, the first tab or category.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(key, 0);		
	}

	public static void set(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		
		editor.putString(key, value);
		editor.apply();
	}

	public static void setLastIndex(Context context, String key, int position) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		
		editor.putInt(key, position);
		editor.apply();
	}

	
	/**
	 * Key-value pairs
	 */
	
	public static HashMap<String, String> get(Context context, String[] keys) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		HashMap<String, String> preferencesMap = new HashMap<String, String>();
		
		if (keys != null && keys.length > 0) {
			int length = keys.length;
			for (int i = 0; i < length; i++) {
				String key = keys[i];
				// Every requested key appears in the map, with null when it is unset.
				preferencesMap.put(key, preferences.getString(key, null));
			}
		}
		
		return preferencesMap;
	}
	
	public static void set(Context context, String[] keys, String[] values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		
		// Null or mismatched arrays write nothing: keys [a, b] with values [x] leave the file
		// unchanged.
		if (keys != null && values != null && keys.length == values.length) {
			int length = keys.length;
			for (int i = 0; i < length; i++) {
				editor.putString(keys[i], values[i]);
			}
		}
	
		editor.apply();
	}
	
}
