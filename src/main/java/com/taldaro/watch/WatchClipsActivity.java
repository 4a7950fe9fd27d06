/*
 * Lists video clips for one city in a grid that loads more pages as the user scrolls. The city
 * comes from a CityLocation passed in the intent as "video_stat", which also fills the header
 * label and clip count; without it nothing is requested. Each request goes through ApiUrls with
 * this activity as listener, and onSuccess merges the parsed page into the list. The recycler
 * view's loading and has-more flags are updated on every outcome, and the header's measured height
 * drives an animated top margin.
 */
package com.taldaro.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.taldaro.util.ListUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.VideoParser;
import com.taldaro.model.CityLocation;
import com.taldaro.model.Video;
import com.taldaro.media.ToastHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.SensitiveRecyclerView;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.watch.adapter.VideoClipAdapter;

import java.util.ArrayList;

public class WatchClipsActivity extends TraceCompatActivity implements SensitiveRecyclerView.SeeMoreListener, RestfulListener {

    private SensitiveRecyclerView recyclerView;
    private LinearLayout headerWrapper;
    private VideoClipAdapter adapter;
    /**
     * The adapter gets this list at creation and again after each merge, because the merge may
     * return a new list.
     */
    private ArrayList<Video> videos;
    private int countryId;
    private int cityId;
    private int headerHeight;
    private View topMargin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_clips_activity);

        // Layout
        topMargin = findViewById(R.id.clips_top_margin);
        headerWrapper = (LinearLayout) findViewById(R.id.clips_header_wrapper);
        // The header height is known only after its first layout. The listener measures it once,
        // removes itself so later layouts don't fire it again, and animates the top spacer to that
        // height.
        headerWrapper.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {

                headerHeight = headerWrapper.getHeight();
                headerWrapper.removeOnLayoutChangeListener(this);
                ResizeAnimation.height(topMargin, headerHeight);
            }
        });

        // Init video lists
        videos = new ArrayList<>();
        adapter = new VideoClipAdapter(this, videos);
        recyclerView = (SensitiveRecyclerView) findViewById(R.id.clips_list);
        recyclerView.setHasFixedSize(true);
        // The column count is read from an integer resource, so it can vary by configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(this,
                getResources().getInteger(R.integer.watch_video_span_count),
                GridLayoutManager.VERTICAL,
                false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnSeeMoreListener(this);

        if (getIntent() != null) {
            CityLocation videoStat = getIntent().getParcelableExtra("video_stat");
            // Without the extra, the list stays empty and no request is made.
            if (videoStat != null) {

                TextView tvLabel = (TextView) findViewById(R.id.tv_clips_label);
                TextView tvCount = (TextView) findViewById(R.id.tv_clips_count);

                tvLabel.setText(getString(R.string.watch_info_window_title, videoStat.city_name, videoStat.country_name));
                // The count picks the plural form and is also the number shown in the text.
                tvCount.setText(getResources().getQuantityString(R.plurals.watch_info_window_clip, videoStat.count, videoStat.count));

                countryId = videoStat.country_id;
                cityId = videoStat.city_id;

                request(0, false);
            }
        }
    }

    @Override
    public void onSeeMore() {
        recyclerView.startLoading();
        // The offset is the number of videos already held, so with 20 loaded the next request
        // starts at 20; newOnly is passed on as silently.
        request(videos.size(), true);
    }

    @Override
    public void onSuccess(String response) {
        ArrayList<Video> list = VideoParser.parseVideos(response);
        videos = ListUtils.addExclusively(videos, list);
        adapter.setVideos(videos);
        adapter.notifyDataSetChanged();

        // An empty page sets has-more to false, marking the end of the list.
        recyclerView.setHasMore(list.size() != 0);
        recyclerView.finishLoading();
    }

    @Override
    public void onError(int statusCode, String message) {
        // Code 1011 is treated as the end of the list, not as an error, and no message is shown.
        if (statusCode == 1011) {
            recyclerView.setHasMore(false);
            recyclerView.finishLoading();
        } else {
            ApiRequests.handleRESTError(getApplicationContext(), statusCode);
            recyclerView.finishLoading();
        }
    }

    @Override
    public void request(int offset, boolean newOnly) {
        // When offline, a network toast is shown and loading ends without sending a request.
        if (NetworkUtils.isConnected(this)) {
            ApiUrls.with(this)
                    .load(ApiUrls.Endpoints.VideoEndpoints.clips(countryId, cityId, offset))
                    .listen(this)
                    .silently(newOnly)
                    .exe();
        } else {
            ToastHelper.networkError(this);
            recyclerView.finishLoading();
        }
    }

    @Override
    public String getScreenName() {
        return "Watch-clips";
    }
}
