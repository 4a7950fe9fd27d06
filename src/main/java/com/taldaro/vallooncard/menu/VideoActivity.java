/*
 * Plays a video whose path comes from the intent, after DrmConfig.changeExtension has rewritten
 * it, in a VideoView with standard media controls. A progress bar stays visible until the player
 * reports it is prepared; it is then hidden and playback starts.
 */
package com.taldaro.vallooncard.menu;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.taldaro.travalloon.R;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.view.TraceCompatActivity;

public class VideoActivity extends TraceCompatActivity {

    private VideoView videoView;
    private ProgressBar progressBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vallooncard_video_activity);

        videoView = (VideoView) findViewById(R.id.vc_video_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_video);

        if (getIntent() != null) {
            String videoPath = getIntent().getStringExtra("video_path");
            // The path goes through changeExtension first, so the file that plays may have a
            // different extension from the one in the extra.
            videoView.setVideoPath(DrmConfig.changeExtension(videoPath));
            MediaController controller = new MediaController(this);
            videoView.setMediaController(controller);
            // Focus lets the view and its media controller receive key events.
            videoView.requestFocus();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    progressBar.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        }
    }

    @Override
    public String getScreenName() {
        return "ValloonCard-Video";
    }
}
