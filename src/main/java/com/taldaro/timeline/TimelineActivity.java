/*
 * Shows the notification list with pull-to-refresh and loads further pages as the user scrolls to
 * the bottom. Each result reaches setItems, which either replaces the lists after a refresh or
 * appends a page. It then updates the adapter and resets the footer, the loading flag and the
 * spinner. A tapped row opens its screen. On return, that row is marked read on the server and
 * redrawn as read.
 */
package com.taldaro.timeline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldaro.api.TimelineParser;
import com.taldaro.model.Notification;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class TimelineActivity
        extends AbsTimelineActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    private static final int PAGE_SIZE = 20;

    private TimelineAdapter adapter;
    /**
     * The adapter shows this list; it has no duplicates and holds only types TimelineParser
     * accepts. It is edited in place because the adapter holds the same list.
     */
    private ArrayList<Notification> displayItems;
    /**
     * Every fetched notification; its size is the offset of the next page, so items filtered out
     * of the display still move paging forward.
     */
    private ArrayList<Notification> allItems;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View footerView;
    /**
     * True only during a pull-to-refresh: setItems then replaces instead of appending, and the
     * scroll listener does not page.
     */
    private boolean refreshing = false;
    /**
     * Position of the last tapped row, kept so onActivityResult can find and mark the same item.
     */
    private int selectedPosition;

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        allItems = new ArrayList<>();
        displayItems = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_wrapper);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.primary);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.timeline_list);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_progress_footer, null, false);

        adapter = new TimelineAdapter(this, displayItems);
        // The footer shows progress while the first page loads and is removed once setItems runs.
        listView.addFooterView(footerView, null, false);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        setupScrollListener();
        refreshing = false;
        // refreshing is false here, so the first page goes through the append path and sets
        // hasMore from its size.
        request(0, true);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                ActivityCompat.finishAfterTransition(this);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Timeline";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        Notification item = adapter.getItem(this.selectedPosition);
        openItem(item);
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        request(0, true);
    }

    private void appendItems(ArrayList<Notification> items) {
        for (Notification item : items) {
            // Skips items the list already contains and types the parser rejects.
            if (!displayItems.contains(item) && TimelineParser.isValidType(item.type)) {
                displayItems.add(item);
            }
        }
    }

    @Override
    protected void setItems(ArrayList<Notification> items) {
        if (isFinishing()) {
            return;
        }
        if (items != null) {
            // A refresh replaces both lists and assumes more pages exist. A paged result is
            // appended, and hasMore stays true only for a full page: 20 items keeps paging, 13
            // stops it.
            if (refreshing) {
                setHasMore(true);
                allItems = items;
                displayItems.clear();
                appendItems(items);
            } else {
                setHasMore(items.size() == PAGE_SIZE);
                for (Notification item : items) {
                    if (!allItems.contains(item)) {
                        allItems.add(item);
                    }
                }
                appendItems(items);
            }
        } else {
            // Null means an error, so paging stops.
            setHasMore(false);
        }
        adapter.setTimeLineList(displayItems);
        adapter.notifyDataSetChanged();
        // Every outcome, errors included, ends here so the footer, loading flag and spinner never
        // stay on.
        footerView.setVisibility(View.GONE);
        listView.removeFooterView(footerView);

        clearLoading();
        refreshLayout.setRefreshing(false);
        refreshing = false;
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The footer row is left out of the total, so paging starts when the last real
                // item is visible.
                final int actualTotal = totalItemCount - listView.getFooterViewsCount();
                if (!refreshing && shouldLoadMore(firstVisibleItem, visibleItemCount, actualTotal) && canLoadMore()) {
                    markLoading();
                    refreshing = false;
                    // The offset is the fetched count, not the shown count: with 20 fetched and 3
                    // filtered out, the next page starts at 20, not 17.
                    request(allItems.size(), true);
                    footerView.setVisibility(View.VISIBLE);
                    listView.addFooterView(footerView, null, false);
                }
            }
        });
    }

    private void markItemRead(Notification item) {
        item.read = 1;
        // Writes the row back in place so the adapter redraws it with the read background.
        displayItems.set(selectedPosition, item);
        adapter.setTimeLineList(displayItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whichever of the two screens returns, and whatever its result code, the tapped item is
        // marked read both on the server and locally.
        if (requestCode == DETAIL_REQUEST_CODE || requestCode == CHAT_REQUEST_CODE) {
            Notification item = adapter.getItem(selectedPosition);
            if (item != null) {
                // 읽음 설정해야 함
                markTimelineRead(item.uuid);
                markItemRead(item);
            }

        }
    }
}
