/*
 * Shows a slide-in audio bar for the current card and drives the shared CardAudioPlayer from bus
 * events. A page change rebuilds the sound path from BASE_DIR and the card's file, hides the bar
 * and resets the player. The next play event prepares the player from that path, then toggles
 * between start and pause. While audio plays, a handler message re-posts itself every 100 ms to
 * move the seek bar and time labels; touching the slider, resetting and tearing down the view
 * remove it. setData must supply the cards before any page-change event, because the list starts
 * empty.
 */
package com.taldaro.vallooncard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldaro.event.EventBus;
import com.taldaro.model.ContentBlock;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.util.DateUtils;
import com.taldaro.device.ScreenUtils;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.events.Flag;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class AudioFragment extends Fragment {
    private static final int MSG_UPDATE_PROGRESS = 10000;
    private static final int UPDATE_INTERVAL_MS = 100;
    private static final int PROGRESS_MAX = 1000;

    private CardAudioPlayer audioPlayer;

    private View audioView;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView remainTimeText;
    private ArrayList<ContentBlock> cards;

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_PROGRESS) {
                int position = audioPlayer.getCurrentPosition();
                updateProgress(position);
                sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, UPDATE_INTERVAL_MS);
            }
        }
    };
    private String soundPath;
    private boolean barVisible = false;
    /**
     * True once init has run for the current soundPath. resetPlayer clears it so that the next
     * play event re-initialises the player with the new card's file.
     */
    private boolean prepared = false;


    private void showBar() {
        barVisible = true;
        audioView.animate()
                .translationY(0)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    private void togglePlayback() {
        if (audioPlayer != null) {
            if (isAudioPlaying()) {
                audioPlayer.pause();
                progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            } else {
                audioPlayer.start();
                progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }
    }

    private void resetPlayer() {
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        // Skips the reset when nothing was prepared, so a page change before any playback leaves
        // the player untouched.
        if (prepared) {
            prepared = false;
            audioPlayer.reset();
        }
    }

    private void resetProgress() {
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        seekBar.setProgress(0);
        currentTimeText.setText(DateUtils.serializeDuration(0L));
        remainTimeText.setText(DateUtils.serializeDuration(audioPlayer.getDuration()));
    }

    private void hideBar() {
        barVisible = false;
        // Slides the bar down by twice the action-bar height, the same hidden offset that
        // onViewCreated applies at start.
        audioView.animate().translationY(ScreenUtils.getActionBarHeight(getActivity()) * 2).
                setInterpolator(new AccelerateInterpolator()).start();
    }

    private boolean isAudioPlaying() {
        return audioPlayer.isPlaying();
    }

    @Subscribe
    public void onChangeCardPage(IntentHolders.PositionInfo info) {
        // The position indexes cards directly, so setData must already have supplied the list. For
        // example, BASE_DIR "/x/book1" and soundFilePath "a.mp3" give "/x/book1/a.mp3".
        soundPath = String.format("%s/%s", ValloonCardConstants.BASE_DIR, cards.get(info.position).soundFilePath);
        audioView.setVisibility(View.GONE);
        hideBar();
        resetPlayer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vallooncard_audio_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        if (audioPlayer != null) {
            audioPlayer.release();
        }

        EventBus.unregister(this);
    }

    @Subscribe
    public void onFinishAudio(IntentHolders.AudioEndMarker marker) {
        resetProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        audioPlayer.pause();
    }

    @Subscribe
    public void onPlayAudio(IntentHolders.PlayingHolder holder) {
        // Only the first play event after a page change prepares the player; later events just
        // toggle start and pause.
        if (!prepared) {
            prepared = true;
            audioPlayer.init(soundPath);
            resetProgress();
        }
        audioView.setVisibility(View.VISIBLE);
        showBar();
        togglePlayback();
    }

    @Subscribe
    public void onSingleTap(Flag.SingleTap tap) {
        audioView.setVisibility(View.VISIBLE);
        // Before any preparation, a tap only makes the view visible and the bar stays at its
        // hidden offset.
        if (!prepared) {
            return;
        }
        if (barVisible) {
            hideBar();
        } else {
            showBar();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        audioPlayer = CardAudioPlayer.getInstance();
        cards = new ArrayList<>();
        audioView = view;

        // Starts the bar at its hidden offset, which matches barVisible being false.
        audioView.animate()
                .translationY(ScreenUtils.getActionBarHeight(getActivity()) * 2)
                .setInterpolator(new AccelerateInterpolator()).start();
        currentTimeText = (TextView) view.findViewById(R.id.tv_current_time);
        remainTimeText = (TextView) view.findViewById(R.id.tv_remain_time);
        seekBar = (SeekBar) view.findViewById(R.id.audio_slider);
        seekBar.setMax(PROGRESS_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 슬라이드 하면서 자동 Progress를 방해하지 않게 하기 위함.
                progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int duration = audioPlayer.getDuration();
                // Maps the slider range 0..1000 to milliseconds, widening to long so that duration
                // times progress cannot overflow int. For example, duration 180000 at progress 250
                // seeks to 45000.
                int position = (int) ((long) duration * AudioFragment.this.seekBar.getProgress() / PROGRESS_MAX);
                audioPlayer.seekTo(position);
                progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        });
        EventBus.register(this);
    }

    public void setData(ArrayList<ContentBlock> cards) {
        this.cards = cards;
    }

    private void updateProgress(int position) {
        int duration = audioPlayer.getDuration();
        // A duration of 0 would divide by zero below, so the update is skipped.
        if (duration == 0) {
            return;
        }

        // Inverse of the seek mapping: position 45000 of 180000 gives 250 on the 0..1000 bar.
        int value = (int) ((long) position * PROGRESS_MAX / duration);
        seekBar.setProgress(value);
        currentTimeText.setText(DateUtils.serializeDuration(position));
        remainTimeText.setText(DateUtils.serializeDuration(duration));
    }
}
