package com.taldaro.event;

import android.view.View;

/**
 * Events carrying the affected view; ViewDetachEvent carries none.
 */
public class ViewEvents {
    public static class ViewDrawnEvent {
        public View drawingView;

        public ViewDrawnEvent(View view) {
            this.drawingView = view;
        }
    }

    public static class ViewAttachEvent {
        public View drawingView;

        public ViewAttachEvent(View view) {
            this.drawingView = view;
        }
    }

    public static class ViewDetachEvent {

    }
}
