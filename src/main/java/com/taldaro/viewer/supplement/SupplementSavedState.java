/*
 * Saved view state that carries one extra flag, whether subtitles were on, after the superclass
 * state.
 */
package com.taldaro.viewer.supplement;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class SupplementSavedState extends View.BaseSavedState {
    public boolean hasSubtitle = false;

    public SupplementSavedState(Parcelable superState) {
        super(superState);
    }

    public SupplementSavedState(Parcelable superState, boolean hasSubtitle) {
        super(superState);
        this.hasSubtitle = hasSubtitle;
    }

    private SupplementSavedState(Parcel in) {
        super(in);

        // Reads the byte in the same order writeToParcel wrote it, right after the superclass
        // state; 1 means true.
        hasSubtitle = (in.readByte() == 1);
    }


    /**
     * Parcelable needs this CREATOR to rebuild the state from a Parcel.
     */
    public static final Parcelable.Creator<SupplementSavedState> CREATOR = new Parcelable.Creator<SupplementSavedState>() {
        @Override
        public SupplementSavedState createFromParcel(Parcel source) {
            return new SupplementSavedState(source);
        }

        @Override
        public SupplementSavedState[] newArray(int size) {
            return new SupplementSavedState[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte( (byte) (hasSubtitle ? 1 : 0) );
    }
}
