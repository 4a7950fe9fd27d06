/*
 * Both data paths run through the base class. loadPage answers through onHaveBeenCities, and
 * searchCities answers through onSearchResults. Both go through showCities, which replaces the
 * whole list, so cities always holds exactly the rows shown and its size drives the next page
 * request. The searching flag switches paging off while search results are shown. destCount
 * follows each mark change so the share button sends the current count.
 */
package com.taldaro.dashboard.activity;

import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.dashboard.adapter.HavebeenAdapter;
import com.taldaro.dashboard.provider.DashboardHavebeenProvider;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.VideoHolders;
import com.taldaro.model.Destination;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

/**
 * Lists the cities one can mark as visited, page by page, with a search; each change of the list
 * is told to the dashboard's have-been map.
 */
public class DashboardHaveBeenAddActivity extends AbsDashboardHaveBeenAddActivity
        implements HavebeenAdapter.OnChangeHaveBeenListener {
    /**
     * Number of rows added per page, and the size of the first request.
     */
    private static final int PAGE_SIZE = 20;

    private HavebeenAdapter adapter;
    private ArrayList<Destination> cities = new ArrayList<>();
    private TextView levelView;
    private EditText searchView;
    /**
     * Visited-city count, first from the launching intent (0 if absent), then from each mark
     * change; it is what openShare sends.
     */
    private int destCount;
    /**
     * Total from the latest page answer; the scroll listener uses it to stop asking once cities
     * reaches it.
     */
    private int totalCount;
    /**
     * True while search results are shown; scrolling to their end must not append unfiltered
     * pages.
     */
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_havebeen_add);

        destCount = getIntent().getIntExtra("dest_count", 0);
        levelView = (TextView) findViewById(R.id.tv_havebeen_level);
        searchView = (EditText) findViewById(R.id.et_havebeen_search);
        ListView list = (ListView) findViewById(R.id.lv_havebeen_list);

        adapter = new HavebeenAdapter(this, cities);
        adapter.setOnChangeHaveBeenListener(this);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires once the last row is visible. An empty list (total 0) never asks, since
                // the first page is requested from onCreate.
                if (!searching && total > 0 && first + visible >= total && canSubmit()
                        && !hasReachedEnd(0, cities.size(), totalCount)) {
                    // The argument is the number of rows wanted in total, not an offset. With 20
                    // shown it asks for 40, and onHaveBeenCities then replaces the whole list.
                    loadPage(cities.size() + PAGE_SIZE);
                }
            }
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    String query = v.getText().toString().trim();
                    // An empty search goes back to browsing from the first page.
                    if (TextUtils.isEmpty(query)) {
                        searching = false;
                        loadPage(PAGE_SIZE);
                    } else {
                        searching = true;
                        // The query is saved to the recent-suggestions provider before the search
                        // starts.
                        new SearchRecentSuggestions(DashboardHaveBeenAddActivity.this,
                                DashboardHavebeenProvider.AUTHORITY, DashboardHavebeenProvider.MODE)
                                .saveRecentQuery(query, null);
                        searchCities(query);
                    }
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.iv_havebeen_add_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShare(destCount);
            }
        });

        // The first page is requested once the views and listeners are in place.
        loadPage(PAGE_SIZE);
    }

    @Override
    protected void onHaveBeenCities(ArrayList<Destination> list, int total, String level) {
        totalCount = total;
        showCities(list);
        levelView.setText(level);
        startCooldown();
    }

    @Override
    protected void onSearchResults(ArrayList<Destination> list) {
        // A search with no hits keeps the current list and shows a toast placed just below the
        // search field.
        if (list == null || list.isEmpty()) {
            int[] location = new int[2];
            searchView.getLocationOnScreen(location);
            // The x of the field's left edge, and the y of its top plus its height, which is its
            // bottom edge on screen.
            showNoResultToast(location[0], location[1] + searchView.getHeight());
            return;
        }
        showCities(list);
    }

    private void showCities(ArrayList<Destination> list) {
        // Replacing cities keeps cities.size() equal to the shown rows, which is what the scroll
        // listener pages from.
        cities = list;
        adapter.setHaveBeencities(cities);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChangeHaveBeen(int count, String levelTitle, Destination destination, boolean isHaveBeen) {
        destCount = count;
        levelView.setText(levelTitle);
        // Tells the dashboard's have-been map to refresh after any mark change.
        EventBus.post(new VideoHolders.HaveBeenChangedMarker());
    }

    @Override
    public String getScreenName() {
        return "Go Have Been Add";
    }
}
