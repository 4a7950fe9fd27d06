/*
 * Animated counters of countries, cities and videos, each shown as a fixed row of single-digit
 * text views. set stores the counts, zeroes every digit and starts a flip animation for each
 * digit. onResume calls FlipAnimations.retrieve on the same views once counts exist. The digit
 * arrays are filled in onViewCreated and must exist before set or onResume touch them.
 */
package com.taldaro.watch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldaro.travalloon.R;
import com.taldaro.watch.ui.FlipAnimations;

public class WatchScoreboardFragment extends Fragment {

	/**
	 * Digit views per counter; each loop and array size below depends on these matching the layout
	 * ids.
	 */
	private static final int COUNTRY_DIGIT_COUNT = 3;
	private static final int CITY_DIGIT_COUNT = 4;
	private static final int VIDEO_DIGIT_COUNT = 5;

	private TextView[] countryDigits;
	private TextView[] cityDigits;
	private TextView[] videoDigits;

	/**
	 * Null until set succeeds; onResume touches the digits only after that.
	 */
	private ScoreboardItem counts;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.watch_scoreboard_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (counts != null) {
			for (int i = COUNTRY_DIGIT_COUNT; i > 0; i--) FlipAnimations.retrieve(countryDigits[i - 1]);
			for (int i = CITY_DIGIT_COUNT; i > 0; i--) FlipAnimations.retrieve(cityDigits[i - 1]);
			for (int i = VIDEO_DIGIT_COUNT; i > 0; i--) FlipAnimations.retrieve(videoDigits[i - 1]);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// From right
		countryDigits = new TextView[COUNTRY_DIGIT_COUNT];
		cityDigits = new TextView[CITY_DIGIT_COUNT];
		videoDigits = new TextView[VIDEO_DIGIT_COUNT];

		// Id suffix n goes to index n - 1, so tv_country_count_digit_1 is index 0.
		countryDigits[2] = (TextView) view.findViewById(R.id.tv_country_count_digit_3);
		countryDigits[1] = (TextView) view.findViewById(R.id.tv_country_count_digit_2);
		countryDigits[0] = (TextView) view.findViewById(R.id.tv_country_count_digit_1);

		cityDigits[3] = (TextView) view.findViewById(R.id.tv_city_count_digit_4);
		cityDigits[2] = (TextView) view.findViewById(R.id.tv_city_count_digit_3);
		cityDigits[1] = (TextView) view.findViewById(R.id.tv_city_count_digit_2);
		cityDigits[0] = (TextView) view.findViewById(R.id.tv_city_count_digit_1);

		videoDigits[4] = (TextView) view.findViewById(R.id.tv_video_count_digit_5);
		videoDigits[3] = (TextView) view.findViewById(R.id.tv_video_count_digit_4);
		videoDigits[2] = (TextView) view.findViewById(R.id.tv_video_count_digit_3);
		videoDigits[1] = (TextView) view.findViewById(R.id.tv_video_count_digit_2);
		videoDigits[0] = (TextView) view.findViewById(R.id.tv_video_count_digit_1);
	}

	public void set(ScoreboardItem countItem) {
		// Calls made while detached or with null are ignored, leaving the previous counts in
		// place.
		if (isAdded() && countItem != null) {
			counts = countItem;

			// Every digit is reset to 0 before flipping starts.
			resetDigits();
			flipDigits();
		}
	}

	private void resetDigits() {
		for (int i = 0; i < COUNTRY_DIGIT_COUNT; i++) countryDigits[i].setText("0");
		for (int i = 0; i < CITY_DIGIT_COUNT; i++) cityDigits[i].setText("0");
		for (int i = 0; i < VIDEO_DIGIT_COUNT; i++) videoDigits[i].setText("0");
	}

	private void flipDigits() {
		// Each flip gets the whole count plus the 1-based digit position, walking from the highest
		// index down; for countries that is positions 3, 2, 1.
		for (int i = COUNTRY_DIGIT_COUNT; i > 0; i--) {
			FlipAnimations.flip(countryDigits[i - 1], counts.country_count, i);
		}
		for (int i = CITY_DIGIT_COUNT; i > 0; i--) {
			FlipAnimations.flip(cityDigits[i - 1], counts.city_count, i);
		}
		for (int i = VIDEO_DIGIT_COUNT; i > 0; i--) {
			FlipAnimations.flip(videoDigits[i - 1], counts.video_count, i);
		}
	}

	/**
	 * Plain count holder whose fields are public and mutable.
	 */
	public static class ScoreboardItem {
		public int country_count;
		public int city_count;
		public int video_count;

		public ScoreboardItem(int country, int city, int video) {
			country_count = country;
			city_count = city;
			video_count = video;
		}
	}
}
