/*
 * Records microphone audio with MediaRecorder into an AAC file in an MPEG-4 container, tracking an
 * idle or recording state and a start time. startRecording prepares the output file and its
 * folder, then configures and starts the recorder; stopRecording stops and releases it. Events
 * carrying the caller's key are posted at prepare, start and stop, and the stop event also carries
 * the file path. While recording, getDecibel turns the recorder's peak amplitude into a level.
 */
package com.taldaro.viewer.player;

import android.media.MediaRecorder;

import com.taldaro.event.EventBus;
import com.taldaro.util.MathUtils;
import com.taldaro.viewer.events.RecordSource;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    /**
     * getDecibel scales the log of amplitude over 15 by 23, then subtracts 15.
     */
    private static final int DECIBEL_SCALE = 23;
    private static final int REFERENCE_AMPLITUDE = 15;
    private static final int DECIBEL_OFFSET = 15;

    public static final int MAX_DECIBEL = 60;
    public static final int MIN_DECIBEL = 0;

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;

    private int state = STATE_IDLE;
    private long startTime = 0;
    private MediaRecorder recorder = null;
    private File outputFile = null;

    public void startRecording(String path, int key) {

        prepareOutput(path, key);

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // On a recorder error the instance is reset, released and dropped, so stopRecording
        // afterwards returns early.
        recorder.setOnErrorListener((recorder, what, extra) -> {
            recorder.reset();
            recorder.release();
            this.recorder = null;
        });
        // MediaRecorder needs the source first, then the format, then the encoder and output
        // settings, all before prepare.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(64 * 1024);
        recorder.setAudioSamplingRate(44100);
        recorder.setOutputFile(outputFile.getAbsolutePath());

        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException | IOException e) {
            recorder.reset();
            recorder.release();
            recorder = null;
            return;
        }
        state = STATE_RECORDING;
        EventBus.<RecordSource.RecordStart>post(new RecordSource.RecordStart(key));
    }

    public int getDecibel() {
        double decibel = 0;

        if ((state == STATE_RECORDING) && (recorder != null)) {
            double amplitude = recorder.getMaxAmplitude();
            // An amplitude of 1500 gives 23 × log10(100) − 15 = 31, and an amplitude of 15 gives
            // −15. The result then goes to MathUtils.range with 0 and 60 as bounds.
            decibel = DECIBEL_SCALE * Math.log10(amplitude / REFERENCE_AMPLITUDE) - DECIBEL_OFFSET;
        }

        return MathUtils.range(MIN_DECIBEL, (int) decibel, MAX_DECIBEL);
    }

    public long getDuration() {
        // Measured from when prepareOutput ran, not from when the recorder started.
        return (System.currentTimeMillis() - startTime);
    }

    public void stopRecording(int key) {

        if (recorder == null) {
            return;
        }

        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            recorder.release();
            recorder = null;
        }

        state = STATE_IDLE;

        EventBus.<RecordSource.PathSource>post(new RecordSource.PathSource(key, outputFile.getAbsolutePath()));
    }

    public boolean isRecording() {
        return (state == STATE_RECORDING) ? true : false;
    }

    private void prepareOutput(String path, int key) {
        // The path must contain File.separator, since the parent folder is taken as the text
        // before its last separator; that folder is created if missing.
        int index = path.lastIndexOf(File.separator);
        File parent = new File(path.substring(0, index));

        if (!parent.exists()) {
            parent.mkdirs();
        }

        // The File object is reused when the path is unchanged and replaced otherwise.
        if (outputFile == null || !outputFile.getPath().equals(new File(path).getPath())) {
            outputFile = new File(path);
        }

        startTime = System.currentTimeMillis();

        EventBus.<RecordSource.RecordPrepare>post(new RecordSource.RecordPrepare(key));
    }
}
