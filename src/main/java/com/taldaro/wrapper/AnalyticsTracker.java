package com.taldaro.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.taldaro.AppConstants;

public class AnalyticsTracker {

	public static final boolean ENABLE = false;
	public static boolean isInitialized = false;

	/**
	 * Analytics runs only when the signed mode equals 200.
	 */
	public static boolean isEnabled(Context context) {
        int signMode = AppConstants.getSignedMode(context);
        return signMode == 200;
    }

	@SuppressLint("MissingPermission")
	public static void init(Activity activity) {
		// Packages starting with the excluded prefix never report activity start or stop.
		if (isEnabled(activity) == false || isExcludedPackage(activity)) {
			return;
		}
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		// isInitialized reflects only the latest start or stop, not a count of open activities.
		isInitialized = true;
	}

	public static boolean isExcludedPackage(Context context) {
		String packageName = context.getPackageName();
		return packageName != null && packageName.startsWith("oxford.learners.bookshelf");
	}

	@SuppressLint("MissingPermission")
    public static void release(Activity activity) {
		if (isEnabled(activity) == false || isExcludedPackage(activity)) {
			return;
		}
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
		isInitialized = false;
	}
}
