/*
 * Theme asset received as a Parcelable with an id, a version and a signed URL; it reports the
 * theme type and has no dependencies.
 */
package com.taldaro.asset;

import android.os.Parcel;
import android.os.Parcelable;

public class ThemeAsset extends Asset implements Parcelable {
    public String theme_id;
    public int version;
    public String signed_url;
    /**
     * Field order here must match writeToParcel: id string, version int, then signed URL string.
     */
    protected ThemeAsset(Parcel in) {
        theme_id = in.readString();
        version = in.readInt();
        signed_url = in.readString();
    }

    public static final Creator<ThemeAsset> CREATOR = new Creator<ThemeAsset>() {
        @Override
        public ThemeAsset createFromParcel(Parcel in) {
            return new ThemeAsset(in);
        }

        @Override
        public ThemeAsset[] newArray(int size) {
            return new ThemeAsset[size];
        }
    };

    @Override
    public String getDependencies() {
        // Returns an empty string; AssetDownloadTask keeps dependencies only for content assets in
        // any case.
        return ""; //Nothing.
    }

    @Override
    public String getSignedURL() {
        return signed_url;
    }

    @Override
    public String type() {
        return AssetTypes.TYPE_THEME;
    }

    @Override
    public String id() {
        return theme_id;
    }

    @Override
    public int version() {
        return version;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(theme_id);
        dest.writeInt(version);
        dest.writeString(signed_url);
    }
}
