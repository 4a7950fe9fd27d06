/*
 * Headless retained fragment that owns the single AudioPlayer behind the audio controls, reached
 * through a lazily created static instance. Each play call replaces the player but keeps its
 * speed, and the other methods forward to the current player or fall back to STOP, 0 or 1.0 when
 * there is none. Bus registration follows onResume and onPause, so a video start pauses audio only
 * while resumed. A static flag marks pauses that happen while the Activity is not finishing.
 */
package com.taldaro.viewer.view.audio;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.player.AudioPlayer;

public class AudioFragment extends Fragment {

    public static final String TAG = "AudioFragment";

    public static final int REWIND_IN_MS = 5000;

    /**
     * Cleared in onDestroy, so the next getInstance builds a fresh fragment.
     */
    private static AudioFragment instance;

    /**
     * True from a pause in which the Activity is not finishing until 180 ms after the next resume.
     */
    private static boolean rotating;

    private AudioPlayer player;

    private String source;

    public static AudioFragment getInstance() {
        if (instance == null) {
            synchronized (AudioFragment.class) {
                if (instance == null) {
                    instance = new AudioFragment();
                }
            }
        }
        return instance;
    }

    public static boolean isRotating() {
        return rotating;
    }

    public void addAudioListener(AudioPlayer.AudioListener listener) {
        if (player != null) {
            player.addAudioListener(listener);
        }
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public float getPlaySpeed() {
        return player != null ? player.getPlaySpeed() : 1.f;
    }

    public String getSource() {
        return source;
    }

    public AudioPlayer.PlayerState getState() {
        return player != null ? player.getState() : AudioPlayer.PlayerState.STOP;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment, and so its player, across Activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Speed goes back to 1.0 before stopping, and instance is cleared so later callers get
            // a new fragment rather than this destroyed one.
            player.setPlaySpeed(1.f);
            player.stop();
            player = null;
        }
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        rotating = !getActivity().isFinishing();
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(() -> rotating = false, 180);
        EventBus.register(this);
    }

    @com.squareup.otto.Subscribe
    public void onVideoResume(RecordSource.VideoStart event) {
        // Pause audio when video playback starts.
        if (isPlaying()) {
            pause();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void play(String source) {
        play(getActivity(), source);
    }

    public void removeAudioListener(AudioPlayer.AudioListener listener) {
        if (player != null) {
            player.removeAudioListener(listener);
        }
    }

    public void resume(long msec) {
        if (player != null) {
            player.resume(msec);
        }
    }

    public void rewind() {
        if (player != null) {
            // Passes the fixed 5000 ms step to the player.
            player.rewind(REWIND_IN_MS);
        }
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public void setPlaySpeed(float speed) {
        if (player != null) {
            player.setPlaySpeed(speed);
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void play(Context context, String source) {
        // The old player's speed is read before it is stopped so the new player starts at the same
        // speed; the first play uses 1.0.
        float playSpeed = player == null ? 1.f : player.getPlaySpeed();

        if (player != null) {
            player.stop();
        }
        player = new AudioPlayer();
        player.setPlaySpeed(playSpeed);
        player.play(context, source);
        // Recorded only after play is called; AudioSavedState saves it as path.
        this.source = source;
    }
}
