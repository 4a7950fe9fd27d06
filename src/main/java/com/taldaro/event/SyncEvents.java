/*
 * Two marker events without fields, for the start and end of quiz dragging.
 */
package com.taldaro.event;

public class SyncEvents {
    public static class QuizDragEndEvent {

    }

    public static class QuizDragStartEvent {

    }
}
