/*
 * Engine asset received as a Parcelable with an id, a version and a signed URL; it reports the
 * engine type and has no dependencies.
 */
package com.taldaro.asset;

import android.os.Parcel;
import android.os.Parcelable;

public class EngineAsset extends Asset implements Parcelable {
    public String engine_id;
    public int version;
    public String signed_url;

    /**
     * Field order here must match writeToParcel: id string, version int, then signed URL string.
     */
    protected EngineAsset(Parcel in) {
        engine_id = in.readString();
        version = in.readInt();
        signed_url = in.readString();
    }

    public static final Creator<EngineAsset> CREATOR = new Creator<EngineAsset>() {
        @Override
        public EngineAsset createFromParcel(Parcel in) {
            return new EngineAsset(in);
        }

        @Override
        public EngineAsset[] newArray(int size) {
            return new EngineAsset[size];
        }
    };

    @Override
    public String getDependencies() {
        // Returns an empty string; AssetDownloadTask keeps dependencies only for content assets in
        // any case.
        return "";  //Nothing.
    }

    @Override
    public String getSignedURL() {
        return signed_url;
    }

    @Override
    public String type() {
        return AssetTypes.TYPE_ENGINE;
    }

    @Override
    public String id() {
        return engine_id;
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
        dest.writeString(engine_id);
        dest.writeInt(version);
        dest.writeString(signed_url);
    }
}
