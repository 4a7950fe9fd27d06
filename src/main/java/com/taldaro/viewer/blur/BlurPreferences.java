/*
 * Stores the blur flag as one boolean in a private SharedPreferences file. Reads return true when
 * nothing has been saved, and writes use apply, so they are committed asynchronously.
 */
package com.taldaro.viewer.blur;

import android.content.Context;
import android.content.SharedPreferences;

public class BlurPreferences {
	private static final String PREFS_NAME = "viewer_blur";
	private static final String KEY_BLURRING = "isBlurring";

	public static boolean getBlur(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_BLURRING, true);
	}

	public static void setBlur(Context context, boolean isBlurring) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_BLURRING, isBlurring);
		editor.apply();
	}

	/**
	 * Wraps a single blurring flag so that it can be passed around as a message object.
	 */
	public static class BlurState {
		public boolean blurring;

		public BlurState(boolean isBlurring) {

			blurring = isBlurring;
		}
	}
}
