/*
 * Drives recording of an audio note in the recording panel: one button starts and stops an
 * AudioRecorder that writes to the path chosen by prepare. While recording, a handler ticks every
 * 100 ms to show elapsed or remaining time, the input level and a blinking button. It stops the
 * recording once the length limit is passed. enable and disable resize the button and, using
 * resource flags, decide whether it stays visible for overwriting an existing recording.
 */
package com.taldaro.viewer.note;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldaro.cache.FileHelper;
import com.taldaro.util.DateUtils;
import com.taldaro.viewer.data.NotePaths;
import com.taldaro.viewer.events.RecordSource;
import com.taldaro.viewer.player.AudioRecorder;

@SuppressLint("HandlerLeak")
public class RecordingNoteView extends ToggleableView implements View.OnClickListener {

    /**
     * Recording stops on the first tick whose duration exceeds this; with syncUserData the time
     * label counts down from it. Example: 30000 ms recorded shows 90500 remaining.
     */
    private static final int MAX_DURATION_MS = 120500;
    private static final int UPDATE_INTERVAL_MS = 100;
    private boolean allowOverwrite;
    /**
     * Resource flags read once at construction; together with opening they decide the button's
     * visibility in disable.
     */
    private boolean allowOverwriteWhileOpening;
    private boolean opening = true;
    private boolean syncUserData;

    private int pageNumber;

    private ProgressBar decibelBar;
    private TextView recordTimeText;
    private View playDivider;
    private ImageButton recordButton;
    private LinearLayout.LayoutParams buttonLayoutParams;

    private AudioRecorder recorder;
    private Context context;
    private String filePath;

    public RecordingNoteView(View view) {
        super(view.findViewById(R.id.recording_panel));

        context = view.getContext();
        allowOverwriteWhileOpening = context.getResources().getBoolean(R.bool
                .allow_overwrite_record_note_while_opening);
        allowOverwrite = context.getResources().getBoolean(R.bool.allow_overwrite_record_note);
        syncUserData = context.getResources().getBoolean(R.bool.sync_user_data_enable);

        decibelBar = (ProgressBar) view.findViewById(R.id.recording_note_decibel);
        // Decibel values from the recorder fill a bar with range 0..60.
        decibelBar.setMax(60);

        playDivider = view.findViewById(R.id.recording_note_play_divider);
        recordTimeText = (TextView) view
                .findViewById(R.id.recording_note_record_time);
        recordButton = (ImageButton) view
                .findViewById(R.id.recording_note_start_recording);
        recordButton.setOnClickListener(this);
        buttonLayoutParams = (LinearLayout.LayoutParams) recordButton.getLayoutParams();
    }

    // ///////////////////////
    // Toggleable Interface
    // ///////////////////////
    @Override
    public void disable() {
        super.disable();

        // Halves the button's layout weight; enable sets it back to 1.
        buttonLayoutParams.weight = 0.5f;
        recordButton.setLayoutParams(buttonLayoutParams);
        if (!allowOverwrite) {
            playDivider.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
        }
        // Checked after the overwrite flag, so while opening this can show the button even when
        // the line above hid it.
        if (allowOverwriteWhileOpening && opening) {
            playDivider.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void enable() {
        super.enable();

        buttonLayoutParams.weight = 1.0f;
        recordButton.setLayoutParams(buttonLayoutParams);
        playDivider.setVisibility(View.GONE);
        // With allowOverwrite true, disable never hid the button, so its visibility is left as it
        // is.
        if (!allowOverwrite) {
            recordButton.setVisibility(View.VISIBLE);
        }
    }

    // /////////////////
    // Public Methods
    // /////////////////
    public String getPath() {
        return filePath;
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    @Override
    public void onClick(View v) {
        if (R.id.recording_note_start_recording == v.getId()) {
            if (isRecording()) {
                stop();
            } else {
                start();
            }
        }
    }

    public void prepare(String path, int page) {
        filePath = path;
        pageNumber = page;
        // An empty path or the literal text null falls back to the default recording path for the
        // page.
        if (TextUtils.isEmpty(path) || "null".equals(filePath)) {
            filePath = NotePaths.getRecordingNotePath(context, pageNumber);
        }
    }

    @Override
    public void release() {
        // Stops only a live recording and cancels the tick loop; the recorder object itself is
        // kept.
        if (recorder != null && recorder.isRecording()) {
            recorder.stopRecording(RecordSource.SRC_RECORD_NOTE);
        }
        if (updateHandler != null) {
            updateHandler.removeMessages(0);
        }
    }

    public void setOpening(boolean opening) {
        this.opening = opening;
    }

    public void start() {
        // Starting always overwrites: the old file is deleted and any earlier recorder is stopped
        // before a new one writes to filePath.
        if (FileHelper.exist(filePath)) {
            FileHelper.deleteFile(filePath);
        }

        if (recorder != null) {
            recorder.stopRecording(RecordSource.SRC_RECORD_NOTE);
            recorder = null;
        }

        recorder = new AudioRecorder();
        recorder.startRecording(filePath, RecordSource.SRC_RECORD_NOTE);

        // Removing pending ticks first keeps a single update loop.
        updateHandler.removeMessages(0);
        updateHandler.sendEmptyMessage(0);
    }

    public void stop() {
        if (recorder != null && recorder.isRecording()) {
            recorder.stopRecording(RecordSource.SRC_RECORD_NOTE);
        }

        if (updateHandler != null) {
            updateHandler.removeMessages(0);
            // Resets the icon, which the blink may have left on either image.
            recordButton.setImageResource(R.drawable.viewer_note_recording_a);
        }

        // Clearing the recorder also ends the loop, because a tick with no recorder does not
        // reschedule.
        recorder = null;
    }

    private Handler updateHandler = new Handler() {
        private boolean blinkState = false;
        private int blinkCounter = 0;

        @Override
        public void handleMessage(Message msg) {
            if (recorder != null) {
                final int decibel = recorder.getDecibel();
                final long duration = recorder.getDuration();

                if (syncUserData) {
                    recordTimeText.setText(DateUtils
                            .serializeDuration(MAX_DURATION_MS - duration));
                } else {
                    recordTimeText.setText(DateUtils.serializeDuration(duration));
                }

                // stop runs inside the tick; the message sent below is then handled with recorder
                // null, and the loop ends there.
                if (MAX_DURATION_MS < duration) {
                    stop();
                }
                // The counter runs 0..7, so the icon flips every eighth tick, about 800 ms at 100
                // ms per tick.
                if (blinkCounter++ == 7) {
                    toggleBlink();
                }
                decibelBar.setProgress(decibel);
                updateHandler.sendEmptyMessageDelayed(0, UPDATE_INTERVAL_MS);
            }
        }

        private void toggleBlink() {
            blinkState = !blinkState;
            blinkCounter = 0;
            recordButton.setImageResource(blinkState ? R.drawable.viewer_note_recording_a
                    : R.drawable.viewer_note_recording_b);
        }
    };

}
