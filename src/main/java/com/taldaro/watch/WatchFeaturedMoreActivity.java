/*
 * Shows featured playlists in a two-column grid and loads further pages by offset as the user
 * reaches the end. Successful responses and code 1011 go through showCurations. It either merges
 * the playlists, advances the offset and updates the has-more flag, or, when parsing gives null,
 * switches between the list and a network message depending on whether anything has loaded. Other
 * errors go to ApiRequests.handleRESTError. Leaving by finish or by the toolbar's up button uses a
 * custom transition.
 */
package com.taldaro.watch;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.taldaro.util.ListUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.VideoParser;
import com.taldaro.model.Playlist;
import com.taldaro.media.ToastHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.SensitiveRecyclerView;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.watch.adapter.FeaturedMoreAdapter;

import java.util.ArrayList;

public class WatchFeaturedMoreActivity extends TraceCompatActivity implements SensitiveRecyclerView.SeeMoreListener, RestfulListener {

    private TextView networkMessage;
    private SensitiveRecyclerView recyclerView;
    private FeaturedMoreAdapter curationAdapter;
    private ArrayList<Playlist> curations;
    /**
     * Counts the playlists received from the server, not the size of the merged list, and serves
     * as the offset for the next page.
     */
    private int curationsOffset;

    private void showCurations(ArrayList<Playlist> response) {
        // A null result comes from parsing and leaves both the list and the offset unchanged.
        if (response != null) {
            curations = ListUtils.addExclusively(curations, response);
            // Example: pages of 10 and then 8 move the offset from 0 to 10 to 18, whatever the
            // merge kept.
            curationsOffset += response.size();
            // An empty page, including the empty list built for code 1011, clears the has-more
            // flag.
            recyclerView.setHasMore(response.size() != 0);
            curationAdapter.setVideoCurations(curations);
            curationAdapter.notifyDataSetChanged();
        } else {
            // With nothing loaded yet, the list is hidden and the network message shown; once any
            // playlist is held, the list stays visible.
            recyclerView.setVisibility(curations.size() > 0 ? View.VISIBLE : View.GONE);
            networkMessage.setVisibility(curations.size() > 0 ? View.GONE : View.VISIBLE);
        }

        // Reached on both branches, so the loading state started by onSeeMore is always ended.
        recyclerView.finishLoading();
    }

    @Override
    public void finish() {
        super.finish();
        // The custom animation is applied right after finish, so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_featured_more_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        networkMessage = (TextView) findViewById(R.id.tv_featured_more_network_message);

        curations = new ArrayList<>();
        curationAdapter = new FeaturedMoreAdapter(this);
        recyclerView = (SensitiveRecyclerView) findViewById(R.id.featured_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(curationAdapter);
        recyclerView.setOnSeeMoreListener(this);

        // The first page is requested at offset 0 with newOnly false, so it is not silent.
        request(0, false);
    }

    @Override
    public void onSeeMore() {
        recyclerView.startLoading();
        request(curationsOffset, true);
    }

    @Override
    public void onSuccess(String response) {
        showCurations(VideoParser.parseCurations(response));
    }

    @Override
    public void onError(int statusCode, String message) {
        if (statusCode == 1011) {
            showCurations(new ArrayList<Playlist>());
        } else {
            ApiRequests.handleRESTError(getApplicationContext(), statusCode);
            // Other errors show a message through handleRESTError and only end loading; the
            // network message is not shown here.
            recyclerView.finishLoading();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button finishes after any shared-element transition instead of navigating
                // to a parent screen.
                ActivityCompat.finishAfterTransition(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void request(int offset, boolean newOnly) {
        if (NetworkUtils.isConnected(this)) {
            ApiUrls.with(this)
                    .load(ApiUrls.Endpoints.VideoEndpoints.curation(offset))
                    .listen(this)
                    .silently(newOnly)
                    .exe();
        } else {
            // When offline, a network toast is shown and loading ends without sending a request.
            ToastHelper.networkError(this);
            recyclerView.finishLoading();
        }
    }

    @Override
    public String getScreenName() {
        return "Watch-curation-more";
    }
}
