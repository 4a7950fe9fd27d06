/*
 * Pairs a caption list with an opened flag; both are saved and restored through AudioSavedState.
 */
package com.taldaro.viewer.view.audio;

import com.taldaro.viewer.video.caption.Caption;

import java.util.ArrayList;

public class ScriptState {

    public ArrayList<Caption> captions;

    public boolean opened;

    public ScriptState(ArrayList<Caption> captions, boolean opened) {
        this.captions = captions;
        this.opened = opened;
    }
}
