package com.taldaro.event;

/**
 * Marker events without payload; subscribers act on the type alone.
 */
public class SyncEvents {
    public static class SyncStartEvent {

    }

    public static class SyncStopEvent {

    }
}
