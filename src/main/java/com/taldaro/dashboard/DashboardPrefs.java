/*
 * Stores dashboard settings in one SharedPreferences file, opened lazily from whichever Context
 * reaches a getter or setter first and then cached in a static field shared by every call. Plain
 * values are read and written under their own key. A PlaceLocation is split into several entries
 * whose keys are a caller prefix plus a suffix constant, such as DESTINATION or HOME followed by
 * CITY_NAME. Every setter commits with apply(), so the write reaches disk asynchronously while
 * later reads in the process already see the new value.
 */
package com.taldaro.dashboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.taldaro.model.PlaceLocation;

public class DashboardPrefs {
	
	private static final String PREFS_NAME = "Dashboard";
	
	public static final String SELECTED_UNIT = "selected_unit";
	public static final String UNIT_CATEGORY = "unit_category";
	public static final String DEST_NOTATION = "dest_notation";
	public static final String CELS_NOTATION = "cels_notation";
	
	/**
	 * Suffixes appended to a location prefix; for the prefix "home" the city is stored under
	 * "home_city_name".
	 */
	public static final String CITY_NAME = "_city_name";
	public static final String COUNTRY_CODE = "_country_code";
	public static final String COUNTRY_NAME = "_country_name";
	public static final String ADDRESS = "_address";
	public static final String TIMEZONE = "_timezone";
	public static final String LAT = "_lat";
	public static final String LNG = "_lng";
	
	public static final String NOTICE_CLOSE = "notice_close";
	public static final String NOTICE_CLOSE_TIME = "notice_close_time";

	public static final String DESTINATION = "destination";
	public static final String HOME = "home";

	/**
	 * Once set, later Context arguments are ignored, so every call shares the file opened by the
	 * first caller.
	 */
	private static SharedPreferences preferences;

	public static String get(Context context, String key) {
		if (preferences == null) {
			// Mode 0 is Context.MODE_PRIVATE.
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		return preferences.getString(key, null);
	}
	
	/**
	 * Returns null unless a city name is stored under the prefix, which serves as the marker that
	 * a location exists; coordinates that were never stored come back as 0.
	 */
	public static PlaceLocation getLocation(Context context, String key) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		
		PlaceLocation location = null;
		if (preferences.getString(key + CITY_NAME, null) != null) {
			location = new PlaceLocation();
			location.cityName = preferences.getString(key + CITY_NAME, null);
			location.countryCode = preferences.getString(key + COUNTRY_CODE, null);
			location.countryName = preferences.getString(key + COUNTRY_NAME, null);
			location.address = preferences.getString(key + ADDRESS, null);
			location.lat = preferences.getFloat(key + LAT, 0);
			location.lng = preferences.getFloat(key + LNG, 0);
		}
		return location;
	}

	public static void set(Context context, String key, String value) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * A null location writes nothing and leaves any previously stored entries in place.
	 * Coordinates are cast to float for putFloat, and getLocation reads them back with getFloat.
	 */
	public static void setLocation(Context context, PlaceLocation location, String key) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		if (location != null) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key + CITY_NAME, location.cityName);
			editor.putString(key + COUNTRY_CODE, location.countryCode);
			editor.putString(key + COUNTRY_NAME, location.countryName);
			editor.putString(key + ADDRESS, location.address);
			editor.putFloat(key + LAT, (float) location.lat);
			editor.putFloat(key + LNG, (float) location.lng);
			editor.apply();
		}
	}

	/**
	 * Unlike the two-argument get, returns defaultValue instead of null when the key is absent.
	 */
	public static String get(Context context, String key, String defaultValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		return preferences.getString(key, defaultValue);
	}

	public static void set(Context context, String key, boolean value) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Each typed getter must match the type the key was written with, since SharedPreferences
	 * throws ClassCastException on a mismatch.
	 */
	public static boolean get(Context context, String key, boolean defaultValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		return preferences.getBoolean(key, defaultValue);
	}

	public static long get(Context context, String key, long defaultValue) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		return preferences.getLong(key, defaultValue);
	}

	public static void set(Context context, String key, long value) {
		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFS_NAME, 0);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.apply();
	}
}
