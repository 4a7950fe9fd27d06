/*
 * Shows paged video search results for the query and search type passed in the intent extras.
 * onCreate issues the first request at offset 0, and each onSeeMore from the list asks for the
 * next page at an offset equal to the number of results already held. onSuccess merges each page
 * into results with ListUtils.addExclusively, hands the merged list to the adapter and stops
 * paging once a page comes back empty. It also shows an empty message when nothing was found. Both
 * onSuccess and onError end the list's loading state.
 */
package com.taldaro.watch.search;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.VideoParser;
import com.taldaro.model.Video;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.util.ListUtils;
import com.taldaro.view.SensitiveRecyclerView;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.watch.search.adapter.VideoAdapter;

import java.util.ArrayList;

public class WatchSearchResultActivity extends TraceCompatActivity
	implements SensitiveRecyclerView.SeeMoreListener, RestfulListener {

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.step_in, R.anim.slide_out);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watch_search_result_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		int columnCount = getResources().getInteger(R.integer.watch_video_span_count);
		results = new ArrayList<>();
		// Default search type, replaced by the intent extra; getStringExtra returns null when the
		// extra is absent.
		searchType = "keywords";
		adapter = new VideoAdapter(this);
		resultList = (SensitiveRecyclerView) findViewById(R.id.watch_search_result_list);
		resultList.setHasFixedSize(true);
		resultList.setLayoutManager(new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false));
		resultList.setAdapter(adapter);
		resultList.setOnSeeMoreListener(this);

		if(getIntent() != null) {
			searchType = getIntent().getStringExtra("search_type");
			searchQuery = getIntent().getStringExtra("search_query");
			adapter.setSearchTitle(getString(R.string.watch_search_result_title, searchQuery));
			setTitle(getString(R.string.watch_search_result_title, searchQuery));
		}
		request(0, false);
	}


	@Override
	public void onSeeMore() {
		resultList.startLoading();
		// With 20 results held, for example, the next page is requested from offset 20.
		request(results.size(), true);
	}


	@Override
	public void onError(int status, String message) {
		ApiRequests.handleRESTError(getApplicationContext(), status);
		resultList.finishLoading();
	}


	@Override
	public void onSuccess(String result) {
		ArrayList<Video> videos = VideoParser.parseVideos(result);
		// A null parse result leaves the list as it is, but loading still ends below.
		if(videos != null) {
			results = ListUtils.addExclusively(results, videos);
			// A page with no videos marks the end of the results; any non-empty page keeps paging
			// on.
			resultList.setHasMore(videos.size() == 0 ? false : true);
			adapter.setVideos(results);
			adapter.notifyDataSetChanged();

			if(results == null || results.size() == 0)
				showEmptyMessage();
		}

		resultList.finishLoading();
	}


	@Override
	public void request(int offset, boolean silent) {
		// When offline, the loading indicator is cleared right away; the request is still issued.
		if (!NetworkUtils.isConnected(this)) resultList.finishLoading();
		ApiUrls
			.with(this)
			.load(ApiUrls.Endpoints.VideoEndpoints.search(searchQuery, searchType, offset))
			.listen(this)
			.silently(silent)
			.exe();
	}


	private void showEmptyMessage() {
		TextView message = (TextView) findViewById(R.id.tv_watch_search_result_empty);
		message.setText(getString(R.string.watch_search_empty_message, searchQuery));
		message.setVisibility(View.VISIBLE);
	}


	@Override
	public String getScreenName() {
		return "Watch-search-result";
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				// Runs the activity's exit transition, if any, before finishing.
				ActivityCompat.finishAfterTransition(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	private SensitiveRecyclerView resultList;
	private ArrayList<Video> results;
	private VideoAdapter adapter;
	private String searchType;
	private String searchQuery;


}
