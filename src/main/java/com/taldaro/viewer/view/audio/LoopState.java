/*
 * Loop marker state with start and end times; the default state of 500 is also used by
 * AudioSavedState.
 */
package com.taldaro.viewer.view.audio;

public class LoopState {

    public int state = 500;

    public long start;

    public long end;

    public LoopState() {
    }

    public LoopState(int state, long start, long end) {
        this.state = state;
        this.start = start;
        this.end = end;
    }
}
