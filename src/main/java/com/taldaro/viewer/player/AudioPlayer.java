/*
 * Plays one audio file at a time through an ExoPlayer instance and keeps its own PlayerState
 * alongside it. play builds a progressive media source for the path and replaces any earlier
 * player with a new one that carries the stored playback speed. pause, resume, stop and seeking
 * act on that player. Registered AudioListeners hear about pauses and finishes, and when playback
 * reaches its end a PathState event naming the finished file is also posted.
 */
package com.taldaro.viewer.player;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.States;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.util.ArrayList;

public class AudioPlayer implements Player.EventListener {

    public static final float DEFAULT_PLAY_SPEED = 1.f;

    public enum PlayerState {
        STOP,
        PAUSE,
        PLAYING
    }


    /**
     * Null before the first play and after stop. rewind and seekTo call it without a check, so
     * they need a player to exist.
     */
    private SimpleExoPlayer mPlayer;
    private ArrayList<AudioListener> mListeners = new ArrayList<>();
    private String mAudioPath;
    private PlayerState mState = PlayerState.STOP;
    /**
     * Kept outside the player, so a speed set before play, or between files, applies to each new
     * player.
     */
    private float mPlaybackSpeed = DEFAULT_PLAY_SPEED;

    public void play(Context context, String path) {

        if (path == null) {
            return;
        }

        // The app name goes into the user agent given to the data source factory that reads the
        // URI.
        String userAgent = Util.getUserAgent(
                context,
                context.getString(R.string.app_name));
        Uri uri = Uri.parse(path);
        com.google.android.exoplayer2.source.ProgressiveMediaSource mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(
                        context, userAgent))
                .createMediaSource(uri);

        // The previous player is stopped and released before a new one is built, so two files
        // never play at once.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
        }

        mPlayer = new SimpleExoPlayer.Builder(context).build();
        mPlayer.addListener(this);
        // Playback starts as soon as the source is prepared, while mState becomes PLAYING at once,
        // before any audio is heard.
        mPlayer.setPlayWhenReady(true);
        mPlayer.setPlaybackParameters(new PlaybackParameters(mPlaybackSpeed));
        mPlayer.prepare(mediaSource);
        mState = PlayerState.PLAYING;

        mAudioPath = path;
    }

    public void pause() {

        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mState = PlayerState.PAUSE;
            notifyPaused();
        }
    }

    public void resume(long position) {

        if (mPlayer != null) {
            // Seeks only when given a positive position that differs from the current one, so
            // passing 0 resumes where playback paused.
            if (position > 0 && position != mPlayer.getCurrentPosition()) {
                mPlayer.seekTo(position);
            }

            mPlayer.setPlayWhenReady(true);
            mState = PlayerState.PLAYING;
        }
    }

    public void setPlaySpeed(float speed) {

        mPlaybackSpeed = speed;

        if (mPlayer != null) {
            mPlayer.setPlaybackParameters(new PlaybackParameters(mPlaybackSpeed));
        }
    }

    public float getPlaySpeed() {
        return mPlaybackSpeed;
    }

    public void stop() {

        // The player is released and nulled, so the next play starts fresh; listeners are told the
        // audio finished even when no player existed.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        mState = PlayerState.STOP;
        notifyFinished();
    }

    public void rewind(long range) {

        // Clamps at the start of the file: at 3000 ms with a range of 5000 ms, the player seeks to
        // 0.
        long position = mPlayer.getCurrentPosition();
        mPlayer.seekTo(Math.max(position - range, 0));
    }

    public void seekTo(long position) {
        mPlayer.seekTo(position);
    }

    public boolean isPlaying() {

        // Reflects mState rather than the player, so it is already true right after play or
        // resume, before audio is heard.
        return mState == PlayerState.PLAYING ? true : false;
    }

    public long getCurrentPosition() {

        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {

        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    public PlayerState getState() {
        return mState;
    }

    private void notifyPaused() {

        if (mListeners == null) {
            return;
        }

        for (AudioListener l : mListeners) {
            l.onAudioPaused();
        }
    }

    private void notifyFinished() {

        if (mListeners == null) {
            return;
        }

        for (AudioListener l : mListeners) {
            l.onAudioFinished();
        }
    }

    public void addAudioListener(AudioListener l) {

        // Duplicates are ignored so that each listener is called once per event.
        if (mListeners.contains(l)) {
            return;
        }

        mListeners.add(l);
    }

    public void removeAudioListener(AudioListener l) {

        mListeners.remove(l);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playerWhenReady, int playbackState) {
        // playback has reached the end
        if (4 == playbackState) {
            mState = PlayerState.STOP;
            notifyFinished();

            EventBus.<States.PathState>post(new States.PathState(this.mAudioPath));
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    public interface AudioListener {
        void onAudioPaused();

        void onAudioFinished();
    }
}
