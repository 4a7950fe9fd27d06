/*
 * Plays a YouTube video inside a fragment. Initialization starts in onCreate, and the video id may
 * arrive before or after the player is ready. If the id comes first, onInitializationSuccess loads
 * it; if the player is ready first, setVideoId loads it directly, and either path hides the
 * thumbnail view. The fullscreen flag follows the player's listener and is reset by
 * setDefaultMode.
 */
package com.taldaro.watch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.taldaro.travalloon.R;

public class VideoFragment extends YouTubePlayerFragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Null until initialization succeeds and reset to null when it fails, so each use checks it
     * first.
     */
    private YouTubePlayer player;
    private String videoId;
    private View thumbnailView;

    /**
     * Mirrors the player's fullscreen state as reported by its listener.
     */
    private boolean fullScreen;

    public boolean isFullScreen(){
        return this.fullScreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(getString(R.string.google_app_id), this);
    }

    @Override
    public void onDestroy() {
        // The player is released before the fragment's own teardown.
        if(this.player!=null) {
            this.player.release();
        }

        super.onDestroy();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        this.player = null;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        final YouTubePlayer player,
                                        boolean wasRestored) {
        this.player = player;

        // A restored player keeps its earlier video, so loading happens only on a fresh start with
        // an id already set; thumbnailView must have been set by then.
        if(!wasRestored && !TextUtils.isEmpty(this.videoId)){
            this.thumbnailView.setVisibility(View.GONE);
            this.player.addFullscreenControlFlag(5);
            this.player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener(){
                @Override
                public void onFullscreen(boolean b) {
                    fullScreen = b;
                }
            });
            this.player.loadVideo(this.videoId);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setDefaultMode(){
        if(this.player!=null) {
            this.fullScreen = false;
            this.player.setFullscreen(false);
        }
    }

    public void setThumbnailView(View thumbnailView) {
        this.thumbnailView = thumbnailView;
    }

    /**
     * Empty ids and the id already held are ignored, so repeated calls don't reload. Before the
     * player is ready, the id is only stored for onInitializationSuccess to load.
     */
    public void setVideoId(String videoId){
        if(!TextUtils.isEmpty(videoId) && !videoId.equals(this.videoId)) {

            this.videoId = videoId;

            if(this.thumbnailView!=null) {
                this.thumbnailView.setVisibility(View.GONE);
            }

            if(this.player!=null) {
                this.player.loadVideo(videoId);
            }
        }
    }
}
