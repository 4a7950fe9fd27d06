/*
 * Base view that records a note's audio clip to a file and plays it back. setAudioPath picks the
 * file, one AudioRecorder at a time writes to it, and a MediaPlayer plays the same file; each is
 * released or replaced in place. Closing the audio view stops both recording and playback, and
 * detaching from the window releases the player.
 */
package com.taldaro.viewer.view.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.events.Locks;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.player.AudioRecorder;

import java.io.File;
import java.io.IOException;

public abstract class AudioRecorderView extends LinearLayout {

    protected static final int MAX_DURATION_MS = 1000 * 60 * 10; // 10 minutes

    private MediaPlayer player;

    private AudioRecorder recorder;

    private String audioPath;

    public AudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void startPlayer(MediaPlayer.OnCompletionListener listener) {
        // A fresh player is built when none exists or the current one is at position 0; otherwise
        // the existing player resumes from where it paused.
        if (player == null || player.getCurrentPosition() == 0) {
            try {
                final File file = new File(audioPath);
                // A missing file returns silently and leaves any existing player untouched.
                if (file.exists() == false) {
                    return;
                }
                if (player != null) {
                    player.stop();
                    player.release();
                }
                player = new MediaPlayer();
                player.setDataSource(file.getAbsolutePath());
                // Playback begins from the prepared callback, not directly after prepare.
                player.setOnPreparedListener(mp -> player.start());
                player.setOnCompletionListener(listener);
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
        } else {
            player.start();
        }
    }

    protected boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    protected void stopRecorder() {
        if (recorder != null) {
            recorder.stopRecording(RecordSource.SRC_RECORD_VIEW);
            recorder = null;
        }
    }

    @com.squareup.otto.Subscribe
    public void onAudioViewClose(States.AudioViewClose event) {
        if (isRecording()) {
            stopRecording();
        }
        if (isPlayerPlaying()) {
            stopPlayer();
        }
    }

    protected void startRecorder() {
        if (recorder != null) {
            stopRecorder();
        }
        recorder = new AudioRecorder();
        // Records to the path from setAudioPath; any earlier recorder was stopped first, so only
        // one writes at a time.
        recorder.startRecording(audioPath, RecordSource.SRC_RECORD_VIEW);

        EventBus.post(new Locks.PagingInterrupt());
    }

    protected String getAudioPath() {
        return audioPath;
    }

    protected double getDecibel() {
        return recorder != null ? recorder.getDecibel() : 0;
    }

    protected long getDuration() {
        return recorder != null ? recorder.getDuration() : 0;
    }

    protected int getPlayerDuration() {
        return player != null ? player.getDuration() : 0;
    }

    protected int getPlayerPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    protected long getRecordingDuration() {
        return recorder != null ? recorder.getDuration() : 0;
    }

    protected boolean isPlayerPlaying() {
        return player != null && player.isPlaying();
    }

    public void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (player != null) {
            stopPlayer();
        }
    }

    public void setAudioPath(String markContentUuid) {
        // The file path is derived from the mark content UUID, so the player and the recorder
        // share one file per mark.
        audioPath = NotePaths.getRecordingAudioPath(getContext(), markContentUuid);
    }

    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            // Cleared after release so isPlayerPlaying and the getters fall back to false and 0.
            player = null;
        }
    }

    protected void stopRecording() {
        stopRecorder();
    }

    protected void seekPlayer(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    public interface AnimationUpdateListener {
        void onAnimationUpdate();
    }
}
