/*
 * Holds a tag's id, name, synonyms and image, parsed from JSON or restored from a Parcel in the
 * same four-string order it is written. Equality and hashing use the id alone, so tags from
 * different sources with the same id count as one in sets and list lookups.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Tag meta info
 */
public class Tag implements Parcelable {
    /** meta variables */
    public String id;
    public String name;
    public String synonyms;
    public String image;

    /**
     * Missing or JSON-null keys leave fields null; a JSONException is printed and not rethrown.
     */
    public Tag (JSONObject json){
        try{
            if(json.has("id") && !json.isNull("id")) {
                this.id = json.getString("id");
            }
            if(json.has("name") && !json.isNull("name")) {
                this.name = json.getString("name");
            }
            if(json.has("synonyms") && !json.isNull("synonyms")) {
                this.synonyms = json.getString("synonyms");
            }
            if(json.has("image") && !json.isNull("image")) {
                this.image = json.getString("image");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A tag with a null id equals nothing, not even itself; a tag parsed from JSON without an "id"
     * key is one example.
     */
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o != null && o instanceof Tag) {
            Tag rhs = (Tag)o;

            isEqual = (id != null && id.equals(rhs.id));
        }

        return isEqual;
    }

    /** Consistent with equals: based on the id only. */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /** parcelable part here */
    public int describeContents(){
        return 0;
    }

    /**
     * Order must match writeToParcel: id, name, synonyms, image.
     */
    private void readFromParcel(Parcel source){
        id=source.readString();
        name=source.readString();
        synonyms=source.readString();
        image=source.readString();
    }
    /** save object in parcel */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(synonyms);
        dest.writeString(image);
    }
    /** called transfer from parcel data to object */
    public static final android.os.Parcelable.Creator<Tag> CREATOR = new android.os.Parcelable.Creator<Tag>(){
        public Tag createFromParcel(Parcel source) {
            return new Tag(source);
        }

        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
    /** reset read data from parcel to object */
    public Tag(Parcel source){
        readFromParcel(source);
    }
}
