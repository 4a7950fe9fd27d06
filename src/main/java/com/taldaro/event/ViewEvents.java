/*
 * Event types posted around drawing. The start and end events hold the View passed to their
 * constructors.
 */
package com.taldaro.event;

import android.view.View;

/**
 * Events carrying the affected view; DrawingLoadEvent carries none.
 */
public class ViewEvents {
    public static class DrawingStartEvent {
        public View drawingView;

        public DrawingStartEvent(View view) {
            this.drawingView = view;
        }
    }

    public static class DrawingEndEvent {
        public View drawingView;

        public DrawingEndEvent(View view) {
            this.drawingView = view;
        }
    }

    public static class DrawingLoadEvent {

    }
}
