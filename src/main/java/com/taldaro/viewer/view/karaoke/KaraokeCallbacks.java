package com.taldaro.viewer.view.karaoke;

/**
 * Holder for the karaoke view's callback interfaces.
 */
public class KaraokeCallbacks {

    // Listener for caption selection in karaoke mode.
    public interface CaptionSelectListener {
        /**
         * msec is the tapped caption's start time.
         */
        void onSelected(int msec);
    }

}
