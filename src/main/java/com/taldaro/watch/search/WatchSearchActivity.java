/*
 * Takes a free-text query and opens the search results screen for it as a keyword search. The
 * keyboard's search, send or done action and the search button both run performSearch.
 * performSearch trims the query and shows a toast instead when it is empty or longer than the
 * configured maximum. Opening and closing use paired slide animations.
 */
package com.taldaro.watch.search;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.media.Navigator;
import com.taldaro.media.TextHelper;
import com.taldaro.travalloon.R;
import com.taldaro.device.KeyboardUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.view.TraceCompatActivity;

public class WatchSearchActivity extends TraceCompatActivity {

	private EditText searchInput;


	private void performSearch() {

		String query = searchInput.getText().toString().trim();

		// The check runs after trimming, so input made only of spaces counts as empty. With a
		// maximum of 30, for example, a 31-character query is rejected and no navigation happens.
		if(TextUtils.isEmpty(query) || query.length() > getQueryMaxLength()) {
			showQueryLengthError();
			return;
		}

		searchInput.clearFocus();
		Navigator.watchSearchResult(this, query, "keywords");
		// Applied right after the results activity starts; finish applies the reverse pair when
		// this screen closes.
		overridePendingTransition(R.anim.slide_in, R.anim.step_back);
	}


	protected int getQueryMaxLength() {
		return getResources().getInteger(R.integer.ask_search_query_length);
	}


	protected void showQueryLengthError() {
		// Places the toast at the top left, 24 dp in and one action bar height down, so it sits
		// under the toolbar.
		final int xOffset = ScreenUtils.dpToPx(this, 24);
		int yOffset = ScreenUtils.getActionBarHeight(this);

		Toast toast = Toast.makeText(this, R.string.watch_search_query_length_error, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.LEFT, xOffset, yOffset);
		toast.show();
	}


	@Override
	public String getScreenName() {
		return "Watch-search";
	}


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.step_in, R.anim.slide_out);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_search_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		searchInput = (EditText) findViewById(R.id.edit_watch_search);
		searchInput.setFilters(new InputFilter[] { TextHelper.sSearchFilter });
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// The listener returns true for every action, so other editor actions are consumed
				// without effect.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
					performSearch();
				}
				return true;
			}
		});

		findViewById(R.id.tv_watch_serach).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				// The up arrow closes the keyboard first, then finishes with the reverse
				// animation.
				KeyboardUtils.close(getApplicationContext(), searchInput);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
