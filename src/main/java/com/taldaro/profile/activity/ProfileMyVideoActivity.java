/*
 * Shows a user's videos in a grid that loads more as the user scrolls. onCreate reads the title
 * and user id from the intent and calls requestVideos. onSeeMore calls loadVideos with an offset
 * equal to the number of videos already held. Each page comes back through showVideos, which
 * merges it into the accumulated list, and an empty page stops further paging.
 */
package com.taldaro.profile.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.taldaro.model.Video;
import com.taldaro.travalloon.R;
import com.taldaro.view.SensitiveRecyclerView;
import com.taldaro.watch.search.adapter.VideoAdapter;

import java.util.ArrayList;

/**
 * Activity for showing my videos.
 *
 * @see Video for video data model
 */
public class ProfileMyVideoActivity extends AbsProfileMyVideoActivity
        implements SensitiveRecyclerView.SeeMoreListener {

    private String userId;
    private VideoAdapter videoAdapter;
    /**
     * Accumulated list handed to the adapter; entries are only ever added.
     */
    private ArrayList<Video> videos;
    private SensitiveRecyclerView videoList;

    @Override
    protected void showVideos (ArrayList<Video> vids) {
        // UI updates are skipped once the activity is finishing.
        if (isFinishing ())
            return;

        // A null page leaves the list unchanged, but the loading indicator is still stopped.
        if (vids != null) {
            videoList.setHasMore (vids.size () != 0);
            for (Video video : vids) {
                // Videos already held, by equals, are skipped. For example, with 20 held and a
                // page of 10 that repeats 2, the list grows to 28 and the next offset is 28.
                if (!videos.contains (video))
                    videos.add (video);
            }
            videoAdapter.setVideos (videos);
            videoAdapter.notifyDataSetChanged ();
        }

        videoList.finishLoading ();
    }

    @Override
    public void finish () {
        super.finish ();
        overridePendingTransition (R.anim.step_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.profile_my_video_activity);

        setSupportActionBar ( (Toolbar) findViewById (R.id.toolbar));
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        videos = new ArrayList<> ();
        videoAdapter = new VideoAdapter (this);
        videoAdapter.setSearchTitle (getString (R.string.profile_statistic_my_video_title));

        videoList = findViewById (R.id.profile_my_video_list);
        videoList.setHasFixedSize (true);
        videoList.setLayoutManager (new GridLayoutManager (this, getResources ().getInteger (R.integer.watch_video_span_count), 1, false));
        videoList.setAdapter (videoAdapter);
        videoList.setOnSeeMoreListener (this);

        if (getIntent () != null) {
            setTitle (getIntent ().getStringExtra ("title"));
            userId = getIntent ().getStringExtra ("user_id");
            requestVideos (userId);
        }
    }

    @Override
    public boolean onOptionsItemSelected (final MenuItem item) {
        switch (item.getItemId ()) {
            case android.R.id.home:
                // Up closes the activity through ActivityCompat.finishAfterTransition.
                ActivityCompat.finishAfterTransition (this);
                return true;
        }

        return super.onOptionsItemSelected (item);
    }

    @Override
    public void onSeeMore () {
        videoList.startLoading ();
        loadVideos (userId, videos.size ());
    }

    @Override
    public String getScreenName () {
        return "Profile-video";
    }
}
