/*
 * A lazily created shared wrapper around one MediaPlayer, used by the audio fragment. init sets
 * the data source through DrmConfig.changeExtension and prepares synchronously. release frees the
 * player and drops the shared instance, so the next getInstance call builds a fresh one.
 */
package com.taldaro.vallooncard;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.util.crypto.DrmConfig;

import java.io.IOException;

/**
 * Wraps one shared MediaPlayer. Playback completion is posted as an AudioEndMarker event.
 */
public class CardAudioPlayer implements MediaPlayer.OnCompletionListener {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile CardAudioPlayer sharedInstance;

    private MediaPlayer player;
    private boolean ready;

    public CardAudioPlayer() {
        ready = false;
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    public static CardAudioPlayer getInstance() {
        if (sharedInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a player.
            synchronized (CardAudioPlayer.class) {
                if (sharedInstance == null) {
                    sharedInstance = new CardAudioPlayer();
                }
            }
        }
        return sharedInstance;
    }

    public int getCurrentPosition() {
        int position = 0;
        if (player != null) {
            position = player.getCurrentPosition();
        }
        return position;
    }

    public int getDuration() {
        int duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    /**
     * ready is set in finally and becomes true only when preparation succeeds. start and pause
     * check only this flag.
     */
    public void init(String path) {
        boolean prepared = false;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(DrmConfig.changeExtension(path));
            // prepare blocks the calling thread until the media is ready or fails.
            player.prepare();
            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ready = prepared;
        }
    }

    public boolean isPlaying() {
        return (player != null && player.isPlaying());
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        EventBus.post(new IntentHolders.AudioEndMarker());
    }

    public void pause() {
        // Gating on ready keeps pause from acting on a player whose preparation never succeeded.
        if (player != null && ready && player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
        }
        ready = false;
        sharedInstance = null;
    }

    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void start() {
        if (player != null && ready) {
            player.start();
        }
    }
}
