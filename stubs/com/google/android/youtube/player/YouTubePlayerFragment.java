// Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerFragment
// (a framework android.app.Fragment). The YouTube app that plays the video is not here: the fragment's
// view is a plain panel that shows which video the player holds and whether it plays. initialize()
// hands the player to the listener on the main thread once the fragment has its view; the player takes
// a video id, plays and pauses, goes full screen (telling its listener), and refuses calls once released.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener listener;
    private TextView screen;
    private Player player;

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (TextUtils.isEmpty(developerKey)) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        this.listener = listener;
        if (screen != null) {
            deliver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        if (listener != null) {
            deliver();
        }
        return screen;
    }

    @Override
    public void onDestroyView() {
        screen = null;
        super.onDestroyView();
    }

    private void deliver() {
        final YouTubePlayer.OnInitializedListener target = listener;
        listener = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    player = new Player();
                }
                player.show();
                // Always reports success with wasRestored false; the real fragment can report
                // failure, for example SERVICE_MISSING when the YouTube app is absent, or a
                // restored player.
                target.onInitializationSuccess(YouTubePlayerFragment.this, player, false);
            }
        });
    }

    private final class Player implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private boolean released;
        private int controlFlags;
        private OnFullscreenListener fullscreenListener;

        private void check() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        private void show() {
            if (screen != null) {
                screen.setText(videoId == null ? "YouTube" : (playing ? "Playing " : "Paused ") + videoId);
            }
        }

        @Override
        public void loadVideo(String videoId) {
            check();
            this.videoId = videoId;
            playing = true;
            show();
        }

        @Override
        public void play() {
            check();
            playing = videoId != null;
            show();
        }

        @Override
        public void pause() {
            check();
            playing = false;
            show();
        }

        @Override
        public boolean isPlaying() {
            check();
            return playing;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            check();
            if (this.fullscreen != fullscreen) {
                // Only the flag and the listener change here; the panel keeps its size, whereas
                // the real player changes its layout for full screen.
                this.fullscreen = fullscreen;
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(fullscreen);
                }
            }
        }

        @Override
        public void addFullscreenControlFlag(int controlFlag) {
            check();
            // Only recorded: unlike the real player's flags, they change nothing about how full
            // screen is handled.
            controlFlags |= controlFlag;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            check();
            fullscreenListener = listener;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
            player = null;
        }
    }
}
