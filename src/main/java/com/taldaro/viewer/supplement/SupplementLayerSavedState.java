/*
 * Captures and restores a supplement layer's view state across parcelling: the ids of the layer's
 * children in order, a page number, a set of paths, and the playback state of an optional video.
 * The public constructor reads these from the live views. writeToParcel flattens them, and the
 * private Parcel constructor, reached through CREATOR, reads them back in exactly the order they
 * were written.
 */
package com.taldaro.viewer.supplement;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Save supplement state.
 */
public class SupplementLayerSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<SupplementLayerSavedState> CREATOR = new Parcelable.Creator<SupplementLayerSavedState>() {

        @Override
        public SupplementLayerSavedState createFromParcel(Parcel source) {
            return new SupplementLayerSavedState(source);
        }

        @Override
        public SupplementLayerSavedState[] newArray(int size) {
            return new SupplementLayerSavedState[size];
        }
    };
    /**
     * Child view ids in child order; a layer with three children yields three ids.
     */
    public int[] layers;
    public int page;

    public String[] paths;

    public boolean isPlaying;
    public long position;
    public long duration;
    public String path;
    public int videoType;

    /** constructor for save state. */
    public SupplementLayerSavedState(Parcelable superState, SupplementLayer layer, int page, String[] paths, SupplementVideoView video) {
        super(superState);
        layers = new int[layer.getChildCount()];
        for (int i = 0; i < layers.length; i++) {
            View view = layer.getChildAt(i);
            layers[i] = view.getId();
        }
        this.page = page;
        this.paths = paths;
        // With no video, playback is stored as stopped, with type 0, position and duration 0, and
        // no source.
        this.isPlaying = video != null && video.isPlaying();
        this.videoType = (video != null) ? video.getVideoType() : 0;
        this.position = (video != null) ? video.getCurrentPosition() : 0;
        this.duration = (video != null) ? video.getDuration() : 0;
        this.path = video != null ? video.getSource() : null;
    }

    /** constructor for restore state. called internally by android framework. */
    private SupplementLayerSavedState(Parcel in) {
        super(in);
        // The length read first sizes the array that readIntArray then fills; each field follows
        // in writeToParcel's order, so reordering either side corrupts every later field.
        layers = new int[in.readInt()];
        in.readIntArray(layers);
        page = in.readInt();

        paths = new String[in.readInt()];
        in.readStringArray(paths);

        // The flag is written as 1 or 0.
        isPlaying = (in.readInt() == 1);
        videoType = in.readInt();
        position = in.readLong();
        duration = in.readLong();
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // The explicit length precedes the array so the reading constructor can allocate the array
        // before filling it.
        out.writeInt(layers != null ? layers.length : 0);
        out.writeIntArray(layers);
        out.writeInt(page);

        out.writeInt(paths != null ? paths.length : 0);
        // an empty array keeps the written length in step with the one read back
        out.writeStringArray(paths != null ? paths : new String[0]);

        out.writeInt(isPlaying ? 1 : 0);
        out.writeInt(videoType);
        out.writeLong(position);
        out.writeLong(duration);
        out.writeString(path);
    }
}
