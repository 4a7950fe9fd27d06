/*
 * Stores boolean flags in the GalaxyTabS2 preferences file and tells whether Build.MODEL starts
 * with SM-T815 or SM-T715.
 */
package com.taldaro.read;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class GalaxyTabS2Prefs {

	public static final String GALAXY_TAB_S2_POPUP = "galaxy_tab_s2_popup";
	public static final String PARAM_REDEEM_CODE = "redeem_code";
	public static final String ACCESS_CODE = "YOUR_ACCESS_CODE";
	
	private static final String PREFS_NAME = "GalaxyTabS2";
	private static final String MODEL_SM_T815 = "SM-T815";
	private static final String MODEL_SM_T715 = "SM-T715";
	
	public static boolean get(Context context, String key) {
		// Unset keys read as false.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
	}
	
	public static boolean isGalaxyTabS2() {
		return Build.MODEL.startsWith(MODEL_SM_T815) || Build.MODEL.startsWith(MODEL_SM_T715);
	}
	
	/**
	 * Setter
	 */
	
	public static void set(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		
		editor.putBoolean(key, value);
		
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}
	
}
