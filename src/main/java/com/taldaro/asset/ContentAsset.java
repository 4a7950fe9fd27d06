/*
 * Content asset received as a Parcelable, carrying its id, version, warm-up and wrap-up engine and
 * theme ids, and a signed URL. Its four dependency ids are flattened into one quoted string by
 * getDependenciesToJson. AssetRecord stores that string, and the download task saves it only for
 * content assets.
 */
package com.taldaro.asset;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentAsset extends Asset implements Parcelable {
    public String bid;
    public int version;
    public String update_date;
    public String status;
    public String warmup_engine_id;
    public String warmup_theme_id;
    public String wrapup_engine_id;
    public String wrapup_theme_id;
    public String signed_url;

    /**
     * Joins the four ids in argument order. For e1, e2, t1, t2 it returns
     * {'warmup_engine_id':'e1','wrapup_engine_id':'e2','warmup_theme_id':'t1','wrapup_theme_id':'t2'},
     * and a null id appears as the text null.
     */
    public static String getDependenciesToJson(String warmup_engine_id, String wrapup_engine_id, String warmup_theme_id, String wrapup_theme_id) {
        return "{" +
                "'warmup_engine_id':'" + warmup_engine_id + '\'' +
                ",'wrapup_engine_id':'" + wrapup_engine_id + '\'' +
                ",'warmup_theme_id':'" + warmup_theme_id + '\'' +
                ",'wrapup_theme_id':'" + wrapup_theme_id + '\'' +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misaligns every later field.
     */
    protected ContentAsset(Parcel in) {
        bid = in.readString();
        version = in.readInt();
        update_date = in.readString();
        status = in.readString();
        warmup_engine_id = in.readString();
        warmup_theme_id = in.readString();
        wrapup_engine_id = in.readString();
        wrapup_theme_id = in.readString();
        signed_url = in.readString();
    }

    public static final Creator<ContentAsset> CREATOR = new Creator<ContentAsset>() {
        @Override
        public ContentAsset createFromParcel(Parcel in) {
            return new ContentAsset(in);
        }

        @Override
        public ContentAsset[] newArray(int size) {
            return new ContentAsset[size];
        }
    };

    @Override
    public String getDependencies() {
        // Arguments go in engine-then-theme order to match the helper's parameters, which differs
        // from the field declaration order.
        return getDependenciesToJson(warmup_engine_id, wrapup_engine_id, warmup_theme_id, wrapup_theme_id);
    }

    @Override
    public String getSignedURL() {
        return signed_url;
    }

    @Override
    public String type() {
        return AssetTypes.TYPE_CONTENT;
    }

    @Override
    public String id() {
        return bid;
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
        dest.writeString(bid);
        dest.writeInt(version);
        dest.writeString(update_date);
        dest.writeString(status);
        dest.writeString(warmup_engine_id);
        dest.writeString(warmup_theme_id);
        dest.writeString(wrapup_engine_id);
        dest.writeString(wrapup_theme_id);
        dest.writeString(signed_url);
    }
}
