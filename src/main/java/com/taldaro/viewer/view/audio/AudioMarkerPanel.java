/*
 * Draws the A and B loop markers over the audio seek bar and drives the loop state held in its
 * LoopStateHolder parent. Each updateLoopState call acts on the current state: it places marker A
 * at the given time, or places marker B and shows the loop as on, or hides both markers and
 * disables the loop. A marker's offset is its time's fraction of the duration scaled to the width
 * the thumb can reach, and updateMarkerPosition recomputes offsets from the stored loop bounds.
 */
package com.taldaro.viewer.view.audio;


import com.taldaro.travalloon.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;


public class AudioMarkerPanel extends LoopStateHolder {

    private static final int THUMB_PADDING = 5;

    private static final int THUMB_ADJUST = 6;

    private SeekBar seekBar;

    private ImageView markerA;

    private ImageView markerB;

    private Button loopButton;

    public AudioMarkerPanel(ViewGroup layout) {
        seekBar = (SeekBar) layout.findViewById(R.id.audio_time_slider);
        markerA = (ImageView) layout.findViewById(R.id.audio_marker_a);
        markerB = (ImageView) layout.findViewById(R.id.audio_marker_b);
        loopButton = (Button) layout.findViewById(R.id.audio_player_loop);
    }

    private int progressToMargin(int progress) {
        return seekBar.getThumbOffset()
                + THUMB_PADDING
                + progress * seekBar.getProgress() / seekBar.getMax()
                - THUMB_ADJUST;
    }

    /**
     * Pixel count of the seek bar in which tracker thumb can reach.
     */
    private int trackWidth() {
        // Example: width 400 and thumb offset 16 give 400 - (32 + 10) = 358 px.
        int thumbWidth = seekBar.getThumbOffset() * 2;
        int padding = THUMB_PADDING * 2;
        return seekBar.getWidth() - (thumbWidth + padding);
    }

    @Override
    public void setDefault() {
        super.setDefault();
        markerA.setVisibility(View.GONE);
        markerB.setVisibility(View.GONE);
        loopButton.setBackgroundResource(R.drawable.viewer_audio_loop);
    }

    public void updateLoopState(long msec, long duration) {
        int trackWidth = trackWidth();
        // For example 30000 of 120000 ms on a 358 px track gives 89, so with thumb offset 16 the
        // margin is 16 + 5 + 89 - 6 = 104.
        int sliderPosition = timeToMargin(trackWidth, msec, duration);

        FrameLayout.LayoutParams layoutParams;
        switch (getLoopState()) {
            case LOOP_STATE_DISABLED: // Mark A is set.
                layoutParams = (FrameLayout.LayoutParams) markerA.getLayoutParams();
                layoutParams.leftMargin = sliderPosition;
                markerA.setLayoutParams(layoutParams);

                markerA.setVisibility(View.VISIBLE);
                setLoopStart(msec);
                toNextState();
                break;

            case LOOP_STATE_A_MARKED: // Mark B is set.
                layoutParams = (FrameLayout.LayoutParams) markerB.getLayoutParams();
                layoutParams.leftMargin = sliderPosition;
                markerB.setLayoutParams(layoutParams);

                markerB.setVisibility(View.VISIBLE);
                setLoopEnd(msec);
                toNextState();

                // If B was set at an earlier time than A, the bounds are swapped so start stays
                // before end.
                if (getLoopEnd() < getLoopStart()) {
                    swapLoopStartEnd();
                }
                loopButton.setBackgroundResource( R.drawable.oup_audio_loop_enable);
                break;

            case LOOP_STATE_ENABLED:
                setLoopDisabled();
                markerA.setVisibility(View.GONE);
                markerB.setVisibility(View.GONE);
                loopButton.setBackgroundResource(R.drawable.viewer_audio_loop);
                break;
        }
    }

    /**
     * Recomputes margins from the stored loop times at the current track width, using the same
     * formula as timeToMargin.
     */
    public void updateMarkerPosition(long duration) {
        int trackWidth = trackWidth();

        FrameLayout.LayoutParams layoutParams;
        // Relies on the loop state constants being ordered, so this covers both the A-marked and
        // enabled states.
        if (getLoopState() >= LOOP_STATE_A_MARKED) {
            int progressA = (int) (trackWidth * ((float) getLoopStart() / duration));
            layoutParams = (FrameLayout.LayoutParams) markerA.getLayoutParams();
            layoutParams.leftMargin = seekBar.getThumbOffset() + THUMB_PADDING + progressA - THUMB_ADJUST;
            markerA.setLayoutParams(layoutParams);
        }

        if (getLoopState() == LOOP_STATE_ENABLED) {
            int progressB = (int) (trackWidth * ((float) getLoopEnd() / duration));
            layoutParams = (FrameLayout.LayoutParams) markerB.getLayoutParams();
            layoutParams.leftMargin = seekBar.getThumbOffset() + THUMB_PADDING + progressB - THUMB_ADJUST;
            markerB.setLayoutParams(layoutParams);
        }
    }

    private int timeToMargin(int trackWidth, long msec, long duration) {
        return seekBar.getThumbOffset()
                + THUMB_PADDING
                + timeToSeekPosition(trackWidth, msec, duration)
                - THUMB_ADJUST;
    }

    private int timeToSeekPosition(int trackWidth, long msec, long duration) {
        // With duration 0 the float division yields infinity or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        return (int) (trackWidth * ((float) msec / duration));
    }
}
