/*
 * Holds one event type that carries the new on or off auto-update flag.
 */
package com.taldaro.event;

public class AutoUpdateEvents {
    public static class AutoUpdateChanged {
        public boolean autoUpdate;

        public AutoUpdateChanged(boolean autoUpdate) {
            this.autoUpdate = autoUpdate;
        }
    }
}
