/*
 * Base fragment for dashboard pages that sizes a ViewPager to the screen width at a fixed 1536:826
 * design ratio, parses a JSON "results" array into Announcement objects, and records in
 * DashboardPrefs when a notice was closed so it reappears after a week. The helpers read the
 * context captured in onCreate, so they must not run before it.
 */
package com.taldaro.dashboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.model.Announcement;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DashboardBaseFragment extends androidx.fragment.app.Fragment {

	private static final int DESIGN_WIDTH = 1536;
	private static final int DESIGN_HEIGHT = 826;

	private Context activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}

	protected ViewGroup.LayoutParams applyPagerHeight(ViewPager pager) {
		int sideMargin = (int) this.activity.getResources().getDimension(R.dimen.dashboard_side_margin);
		int cardPadding = (int) this.activity.getResources().getDimension(R.dimen.dashboard_card_padding);
		int screenWidth = getScreenWidth(this.activity);

		// Integer arithmetic truncates: screen 1080, margin 16, padding 8 gives (1080 − 32 − 16) ×
		// 826 / 1536 = 852432 / 1536 = 554.
		int height = (screenWidth - (sideMargin * 2) - (cardPadding * 2)) * DESIGN_HEIGHT / DESIGN_WIDTH;

		// The height is written into the pager's own params object, and that same instance is
		// returned.
		ViewGroup.LayoutParams params = pager.getLayoutParams();
		params.height = height;

		return params;
	}

	protected ArrayList<Announcement> parseResults(String response) {
		ArrayList<Announcement> items = new ArrayList<>();

		// Malformed JSON or a missing "results" key prints the stack trace and returns the items
		// parsed so far, possibly none.
		try {
			JSONObject json = new JSONObject(response);
			JSONArray array = json.getJSONArray("results");

			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					items.add(new Announcement(array.getJSONObject(i)));
				}
			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	private int getScreenWidth(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity, or the cast throws.
		Activity activity = (Activity) context;

		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	protected void setNoticeClosed() {
		// Both the flag and the close time are stored so isNoticeClosed can measure elapsed time.
		DashboardPrefs.set(this.activity, "notice_close", true);
		DashboardPrefs.set(this.activity, "notice_close_time", System.currentTimeMillis());
	}

	// A closed notice counts as open again once a week has passed since it was closed.
	protected boolean isNoticeClosed() {
		boolean isClosed = DashboardPrefs.get(this.activity, "notice_close", false);
		long curTime = System.currentTimeMillis();
		// A missing close time defaults to now, so the elapsed time is zero and a closed notice
		// stays closed.
		long closeTime = DashboardPrefs.get(this.activity, "notice_close_time", System.currentTimeMillis());

		// 604,800,000 ms, which fits in an int before widening to long.
		long oneWeek = 7 * 24 * 60 * 60 * 1000;

		if (isClosed == true && oneWeek < (curTime - closeTime)) {
			return false;
		}
		else {
			return isClosed;
		}
	}

}
