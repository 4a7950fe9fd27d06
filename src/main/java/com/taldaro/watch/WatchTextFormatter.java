package com.taldaro.watch;

import android.content.Context;

import com.taldaro.travalloon.R;

public class WatchTextFormatter {
	/**
	 * Builds the detail title from the location and hashtag through a string resource.
	 */
	public static String getDetailTitle(Context context, String location, String hashtag) {
		// location and hashtag fill the resource's format arguments in that order.
		return context.getString(R.string.watch_info_window_title, location, hashtag);
	}
}
