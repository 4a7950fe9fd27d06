/*
 * Parcelable view state for AudioControlView that bundles the fragment's playback snapshot, the
 * view's flags, the loop marker bounds and the script captions. The public constructor reads
 * playback from the fragment, and the view sets its own flags afterwards. writeToParcel and the
 * Parcel constructor must keep the same field order. Getters split the state back into playback,
 * loop and script holders.
 */
package com.taldaro.viewer.view.audio;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.taldaro.viewer.video.caption.Caption;

import java.util.ArrayList;

public class AudioSavedState extends View.BaseSavedState {

    public static final Parcelable.Creator<AudioSavedState> CREATOR =
            new Parcelable.Creator<AudioSavedState>() {

                @Override
                public AudioSavedState createFromParcel(Parcel in) {
                    return new AudioSavedState(in);
                }

                @Override
                public AudioSavedState[] newArray(int size) {
                    return new AudioSavedState[size];
                }
            };

    public float playSpeed;
    public long position;
    public String path;
    public boolean isPlaying;
    public boolean isEnabled;
    public boolean isOpened;
    /**
     * The default of 2 matches AudioControlView's initial layout mode.
     */
    public int layoutMode = 2;

    // -- LoopState
    public int state;
    public long start;
    public long end;

    // -- Script state
    public ArrayList<Caption> captions;
    public boolean scriptOpened;

    /**
     * Constructor called from {@link AudioControlView#onSaveInstanceState()}
     */
    public AudioSavedState(Parcelable superState, AudioFragment fragment, LoopState loopState,
                           ScriptState scriptState) {
        super(superState);
        // The fragment is used directly, so it must be non-null; null loop or script states fall
        // back to defaults.
        this.isPlaying = fragment.isPlaying();
        this.playSpeed = fragment.getPlaySpeed();
        this.position = fragment.getCurrentPosition();
        this.path = fragment.getSource();
        this.captions = scriptState == null ? null : scriptState.captions;
        this.scriptOpened = scriptState != null && scriptState.opened;

        // 500 matches the default state field of LoopState.
        this.state = loopState != null ? loopState.state : 500;
        this.start = loopState != null ? loopState.start : 0;
        this.end = loopState != null ? loopState.end : 0;
    }

    /**
     * Constructor called from {@link #CREATOR}
     */
    private AudioSavedState(Parcel in) {
        super(in);
        // Reads must mirror writeToParcel exactly; booleans travel as single bytes of 1 or 0, and
        // a change to either order needs the same change to the other.
        isEnabled = in.readByte() == 1;
        isOpened = in.readByte() == 1;
        layoutMode = in.readInt();
        isPlaying = in.readByte() == 1;
        playSpeed = in.readFloat();
        position = in.readLong();
        path = in.readString();
        scriptOpened = in.readByte() == 1;
        // Captions are read with Caption's class loader so the list elements can be rebuilt.
        captions = in.readArrayList(Caption.class.getClassLoader());
        state = in.readInt();
        start = in.readLong();
        end = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte) (isEnabled ? 1 : 0));
        out.writeByte((byte) (isOpened ? 1 : 0));
        out.writeInt(layoutMode);
        out.writeByte((byte) (isPlaying ? 1 : 0));
        out.writeFloat(playSpeed);
        out.writeLong(position);
        out.writeString(path);
        out.writeByte((byte) (scriptOpened ? 1 : 0));
        out.writeList(captions);
        out.writeInt(state);
        out.writeLong(start);
        out.writeLong(end);
    }

    public AudioPlaybackState getAudioState() {
        return new AudioPlaybackState(path, position, playSpeed, isPlaying, isEnabled, isOpened);
    }

    public LoopState getLoopState() {
        return new LoopState(state, start, end);
    }

    public ScriptState getScriptState() {
        // Each call makes a new holder, but the captions list itself is passed by reference, not
        // copied.
        return new ScriptState(captions, scriptOpened);
    }
}
