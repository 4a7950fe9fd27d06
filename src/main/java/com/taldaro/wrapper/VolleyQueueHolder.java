/*
 * Lazily builds one Volley RequestQueue from the first caller's Context and returns that same
 * queue to every later caller.
 */
package com.taldaro.wrapper;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyQueueHolder {

	private static RequestQueue queue;

	public static RequestQueue getRequestQueue(Context context) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context);
		}
		return queue;
	}
}
