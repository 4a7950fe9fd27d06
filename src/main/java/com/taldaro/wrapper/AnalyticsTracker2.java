package com.taldaro.wrapper;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldaro.TraceApplication;

public class AnalyticsTracker2 {

	private static final boolean TRACKING_ENABLED = true;

	/**
	 * Only Activity contexts are tracked. An application or service context is silently ignored;
	 * otherwise this delegates to the Activity overload.
	 */
	public static void send(Context context, String category, String action) {
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.getApplication() instanceof TraceApplication) {
				AnalyticsTracker2.send(activity, category, action);
			}
		}
	}

	public static void send(Context context, String category, String action, String label) {
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.getApplication() instanceof TraceApplication) {
				AnalyticsTracker2.send(activity, category, action, label);
			}
		}
	}

	public static void send(Activity activity, String category, String action) {
		if (TRACKING_ENABLED == false || activity == null) {
			return;
		}

		// Events are dropped unless the application is a TraceApplication, which supplies the
		// tracker.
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

	public static void screen(Activity activity, String screen) {
		if (TRACKING_ENABLED == false) {
			return;
		}

		// Unlike the other methods, activity is not null-checked here, so callers must pass one.
		if ((activity.getApplication() instanceof TraceApplication) == false) {
			return;
		}

		TraceApplication application = (TraceApplication) activity.getApplication();
		Tracker tracker = application.getDefaultTracker();
		// The screen name stays set on the shared tracker and goes with later hits too.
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
		// Category, variable, label and value together form one timing hit on the default tracker.
		tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(variable).setLabel(label).build());
	}
}
