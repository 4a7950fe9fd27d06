/*
 * Pinch-zoom layout that listens on the app event bus only while attached to a window. Every start
 * event for drawing, note drag or quiz drag calls setInterrupt(true), and every matching end event
 * calls setInterrupt(false).
 */
package com.taldaro.view;

import android.content.Context;
import android.util.AttributeSet;

import com.taldaro.event.EventBus;
import com.taldaro.event.NoteEvents;
import com.taldaro.event.SyncEvents;
import com.taldaro.event.ViewEvents;

import com.squareup.otto.Subscribe;

public class PinchPageLayout extends PinchZoomLayout {

    public PinchPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registering here and unregistering on detach keeps a detached layout from receiving
        // events.
        EventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.unregister(this);
    }

    /**
     * A single boolean is shared by all three sources, so any end event clears it.
     */
    @Subscribe
    public void onDrawingEnd(ViewEvents.DrawingEndEvent event) {
        super.setInterrupt(false);
    }

    @Subscribe
    public void onDrawingStart(ViewEvents.DrawingStartEvent event) {
        super.setInterrupt(true);
    }

    @Subscribe
    public void onNoteDragEnd(NoteEvents.NoteDragEnd event) {
        super.setInterrupt(false);
    }

    @Subscribe
    public void onNoteDragStart(NoteEvents.NoteDragStart event) {
        super.setInterrupt(true);
    }

    @Subscribe
    public void onQuizDragEnd(SyncEvents.QuizDragEndEvent event) {
        super.setInterrupt(false);
    }

    @Subscribe
    public void onQuizDragStart(SyncEvents.QuizDragStartEvent event) {
        super.setInterrupt(true);
    }

}
