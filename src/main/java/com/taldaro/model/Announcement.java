/*
 * Holds one announcement parsed from a JSON object and passes it between Android components as a
 * Parcelable. A field is read only when its key exists and is not JSON null, so absent keys leave
 * it null. The parcel format is the nine strings in a fixed order, written and read in the same
 * sequence.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Announcement
 *
 */
public class Announcement implements Parcelable {

    public String id;
    public String type;
    public String title;
    public String contents;
    public String banner_image;
    public String detail_image;
    public String link_url;
    public String expire_date;
    public String created_date;

    /**
     * If a JSONException is thrown, it is printed and the fields after the failing key stay null;
     * the exception never reaches the caller.
     */
    public Announcement(JSONObject json){
        try {
            if(json.has("id") && !json.isNull("id")) {
                this.id = json.getString("id");
            }
            if(json.has("type") && !json.isNull("type")) {
                this.type = json.getString("type");
            }
            if(json.has("title") && !json.isNull("title")) {
                this.title = json.getString("title");
            }
            if(json.has("contents") && !json.isNull("contents")) {
                this.contents = json.getString("contents");
            }
            if(json.has("banner_image") && !json.isNull("banner_image")) {
                this.banner_image = json.getString("banner_image");
            }
            if(json.has("detail_image") && !json.isNull("detail_image")) {
                this.detail_image = json.getString("detail_image");
            }
            if(json.has("link_url") && !json.isNull("link_url")) {
                this.link_url = json.getString("link_url");
            }
            if(json.has("expire_date") && !json.isNull("expire_date")) {
                this.expire_date = json.getString("expire_date");
            }
            if(json.has("created_date") && !json.isNull("created_date")) {
                this.created_date = json.getString("created_date");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** parcelable part here */
    public int describeContents(){
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }
    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field means changing
     * both, or values land in the wrong fields.
     */
    private void readFromParcel(Parcel source){
        id=source.readString();
        type=source.readString();
        title=source.readString();
        contents=source.readString();
        banner_image=source.readString();
        detail_image=source.readString();
        link_url=source.readString();
        expire_date=source.readString();
        created_date=source.readString();
    }
    /** save object in parcel */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(contents);
        dest.writeString(banner_image);
        dest.writeString(detail_image);
        dest.writeString(link_url);
        dest.writeString(expire_date);
        dest.writeString(created_date);
    }
    /** called transfer from parcel data to object */
    public static final Creator<Announcement> CREATOR = new Creator<Announcement>(){
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
    /** reset read data from parcel to object */
    public Announcement(Parcel source){
        readFromParcel(source);
    }

}
