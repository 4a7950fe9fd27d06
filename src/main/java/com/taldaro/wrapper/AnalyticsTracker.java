/*
 * Static helpers that send activity start and stop reports, events, screen views and timings to
 * Google Analytics. init and release report an activity's start and stop and flip the shared
 * isInitialized flag, but only when the signed mode is 200 and the package is not excluded. The
 * hit methods ignore that gate. Each one fetches the default Tracker from the application, and
 * drops the hit when the application is not a TraceApplication. The Context overloads narrow the
 * context to an Activity and delegate to the Activity overloads.
 */
package com.taldaro.wrapper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldaro.AppConstants;
import com.taldaro.TraceApplication;

public class AnalyticsTracker {

	public static final boolean ENABLE = false;
	public static boolean isInitialized = false;

	/**
	 * True only when AppConstants.getSignedMode returns 200; any other mode turns init and release
	 * into no-ops.
	 */
	public static boolean isEnabled(Context context) {
        int signMode = AppConstants.getSignedMode(context);
        return signMode == 200;
    }

	@SuppressLint("MissingPermission")
	public static void init(Activity activity) {
		// Uses the same gate as release so start and stop reports stay paired; isInitialized is
		// set only when a start was actually reported.
		if (isEnabled(activity) == false || isExcludedPackage(activity)) {
			return;
		}
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		isInitialized = true;
	}

	/**
	 * This is a prefix match, so any package name that begins with this string, including
	 * sub-packages, is skipped by init and release.
	 */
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

	private static final boolean TRACKING_ENABLED = true;

	/**
	 * Overload resolution sends the cast Activity to the Activity overload, not back into this
	 * method; contexts that are not activities, such as an application context, drop the event.
	 */
	public static void send(Context context, String category, String action) {
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.getApplication() instanceof TraceApplication) {
				AnalyticsTracker.send(activity, category, action);
			}
		}
	}

	public static void send(Context context, String category, String action, String label) {
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.getApplication() instanceof TraceApplication) {
				AnalyticsTracker.send(activity, category, action, label);
			}
		}
	}

	/**
	 * TRACKING_ENABLED is a compile-time true, so only a null activity or a foreign Application
	 * type stops the hit.
	 */
	public static void send(Activity activity, String category, String action) {
		if (TRACKING_ENABLED == false || activity == null) {
			return;
		}

		if (activity.getApplication() instanceof TraceApplication) {
			Tracker tracker = ((TraceApplication) activity.getApplication()).getDefaultTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
		}
	}

	public static void send(Activity activity, String category, String action, long value) {
		if (TRACKING_ENABLED == false || activity == null) {
			return;
		}

		if (activity.getApplication() instanceof TraceApplication) {
			Tracker tracker = ((TraceApplication) activity.getApplication()).getDefaultTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).build());
		}
	}

	public static void send(Activity activity, String category, String action, String label) {
		if (TRACKING_ENABLED == false || activity == null) {
			return;
		}

		if (activity.getApplication() instanceof TraceApplication) {
			Tracker tracker = ((TraceApplication) activity.getApplication()).getDefaultTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		}
	}

	/**
	 * setScreenName is stored on the shared tracker, so this hit and later hits from that tracker
	 * carry the name until it is set again.
	 */
	public static void screen(Activity activity, String screen) {
		if (TRACKING_ENABLED == false) {
			return;
		}

		if ((activity.getApplication() instanceof TraceApplication) == false) {
			return;
		}

		TraceApplication application = (TraceApplication) activity.getApplication();
		Tracker tracker = application.getDefaultTracker();
		tracker.setScreenName(screen);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void timing(Activity activity, String category, String variable, String label, long value) {
		if (TRACKING_ENABLED == false || activity == null) {
			return;
		}

		if ((activity.getApplication() instanceof TraceApplication) == false) {
			return;
		}

		TraceApplication application = (TraceApplication) activity.getApplication();
		Tracker tracker = application.getDefaultTracker();
		tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(variable).setLabel(label).build());
	}
}
