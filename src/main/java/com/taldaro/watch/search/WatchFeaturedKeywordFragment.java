/*
 * Fetches the featured search keywords once the view exists and shows them in a fixed-column grid.
 * The adapter is created in onViewCreated before the request goes out, because onSuccess writes
 * the parsed keywords into it.
 */
package com.taldaro.watch.search;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.VideoParser;
import com.taldaro.model.SearchKeyword;
import com.taldaro.travalloon.R;
import com.taldaro.watch.search.adapter.KeywordAdapter;

import java.util.ArrayList;

public class WatchFeaturedKeywordFragment extends Fragment implements RestfulListener {
	/**
	 * Number of columns in the keyword grid.
	 */
	public static final int MAX_COLUMN = 3;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.watch_search_featured_keyword_fragment, container, false);
	}


	@Override
	public void onError(int status, String message) {
		ApiRequests.handleRESTError(getActivity(), status);
	}


	@Override
	public void onSuccess(String result) {
		// The response can arrive after the fragment is no longer attached to its activity, and it
		// is dropped in that case.
		if(!isAdded())
			return;

		// An empty response leaves the current keywords in place.
		if(!TextUtils.isEmpty(result)) {
			ArrayList<SearchKeyword> keywords = VideoParser.parseVideoKeywords(result);
			keywordAdapter.setKeywords(keywords);
			keywordAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		keywordAdapter = new KeywordAdapter(getActivity());

		RecyclerView featuredList = (RecyclerView) view.findViewById(R.id.featured_keyword_list);
		featuredList.setHasFixedSize(true);
		featuredList.setLayoutManager(new GridLayoutManager(getActivity(), MAX_COLUMN, GridLayoutManager.VERTICAL, false));
		featuredList.setAdapter(keywordAdapter);

		// The offset is not used by request, so any value loads the same keyword endpoint.
		request(Integer.MIN_VALUE, false);
	}


	/**
	 * offset is ignored; only silent is passed on to the call.
	 */
	@Override
	public void request(int offset, boolean silent) {
		ApiUrls
			.with(getActivity())
			.load(ApiUrls.Endpoints.VideoEndpoints.keyword())
			.listen(this)
			.silently(silent)
			.exe();
	}


	private KeywordAdapter keywordAdapter;
}
