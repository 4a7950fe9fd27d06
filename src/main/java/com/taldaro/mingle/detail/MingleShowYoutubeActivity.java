/*
 * Plays a video: loads the thumbnail image, hands it and the "video_id" extra to the VideoFragment
 * declared in the layout, and sets the transition names used for the shared-element animation.
 * Crash reporting and analytics are initialised at the end, whether or not an intent was present.
 */
package com.taldaro.mingle.detail;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.watch.VideoFragment;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.Baskia;
import com.taldaro.wrapper.CrashReporter;

public class MingleShowYoutubeActivity extends TraceCompatActivity {

  @Override public String getScreenName() {
    return "Mingle-youtube";
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ask_show_youtube_video_activity);

    if (getIntent() != null) {
      String watchId = getIntent().getStringExtra("video_id");
      String watchThumbnailUrl = getIntent().getStringExtra("video_thumbnail_url");

      ImageView thumbnailView = findViewById(R.id.iv_ask_youtube_video_thumbnail);
      Baskia.load(this, thumbnailView, watchThumbnailUrl, R.drawable.loading_thumbnail);

      // Looked up through the platform fragment manager, not the support one, so VideoFragment has
      // to be a framework fragment.
      VideoFragment videoFragment =
          (VideoFragment) getFragmentManager().findFragmentById(R.id.f_ask_youtube_video);
      // The fragment receives the thumbnail view so it can work with the image that was loaded
      // just above.
      videoFragment.setThumbnailView(thumbnailView);
      videoFragment.setVideoId(watchId);

      ViewCompat.setTransitionName(thumbnailView, "watch_detail_thumbnail");
      ViewCompat.setTransitionName(videoFragment.getView(), "watch_detail_video_dummy");
    }

    CrashReporter.init(this);
    AnalyticsTracker.init(this);
  }
}
