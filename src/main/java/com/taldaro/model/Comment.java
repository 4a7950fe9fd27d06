/*
 * Holds one comment record, built from a JSON object or from a Parcel, and writes itself back to a
 * Parcel so it can pass between Android components. The JSON constructor fills each field only
 * when its key is present and non-null, and it derives the display name from the two name parts.
 * The parcel path copies all twelve values, including that derived name, in a fixed order that
 * writeToParcel and readFromParcel share. Identity is the numeric id alone, and both equals and
 * hashCode use it.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldaro.media.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {

    public int id;
    public String type;
    public String user_id;
    public String first_name;
    public String last_name;
    public String name;
    public String profile_image;
    public String verify_badge;
    public int video_id;
    public String comments;
    public String created_date;
    public String updated_date;


    /**
     * Instantiates a new Comment.
     *
     * @param jsonObject the json object
     */
    public Comment(JSONObject jsonObject) {
        // An absent or JSON-null key leaves its field at the Java default: 0 for ints and null for
        // strings. A value of the wrong kind, such as a non-numeric "id", makes getInt throw. The
        // catch then prints the stack trace, and every field after that point stays unset, so the
        // object is still built but only partly filled.
        try {
            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                this.id = jsonObject.getInt("id");
            }
            if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                this.type = jsonObject.getString("type");
            }
            if (jsonObject.has("user_id") && !jsonObject.isNull("user_id")) {
                this.user_id = jsonObject.getString("user_id");
            }
            if (jsonObject.has("first_name") && !jsonObject.isNull("first_name")) {
                this.first_name = jsonObject.getString("first_name");
            }
            if (jsonObject.has("last_name") && !jsonObject.isNull("last_name")) {
                this.last_name = jsonObject.getString("last_name");
            }
            // Depends on first_name and last_name, so it must stay after both are read. A missing
            // part is left out: first_name "Sam" with no last_name gives "Sam".
            this.name = TextHelper.fullName(this.first_name, this.last_name);
            if (jsonObject.has("profile_image") && !jsonObject.isNull("profile_image")) {
                this.profile_image = jsonObject.getString("profile_image");
            }
            if (jsonObject.has("verify_badge") && !jsonObject.isNull("verify_badge")) {
                this.verify_badge = jsonObject.getString("verify_badge");
            }
            if (jsonObject.has("video_id") && !jsonObject.isNull("video_id")) {
                this.video_id = jsonObject.getInt("video_id");
            }
            if (jsonObject.has("comments") && !jsonObject.isNull("comments")) {
                this.comments = jsonObject.getString("comments");
            }
            if (jsonObject.has("created_date") && !jsonObject.isNull("created_date")) {
                this.created_date = jsonObject.getString("created_date");
            }
            if (jsonObject.has("updated_date") && !jsonObject.isNull("updated_date")) {
                this.updated_date = jsonObject.getString("updated_date");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instantiates a new Comment.
     *
     * @param parcel the parcel
     */
    public Comment(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. A parcel holds no field
     * names, so adding, removing or reordering a field on one side but not the other shifts every
     * later value into the wrong field.
     */
    private void readFromParcel(Parcel parcel) {

        id = parcel.readInt();
        type = parcel.readString();
        user_id = parcel.readString();
        first_name = parcel.readString();
        last_name = parcel.readString();
        name = parcel.readString();
        profile_image = parcel.readString();
        verify_badge = parcel.readString();
        video_id = parcel.readInt();
        comments = parcel.readString();
        created_date = parcel.readString();
        updated_date = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero means none of the flattened values carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeString(user_id);
        parcel.writeString(first_name);
        parcel.writeString(last_name);
        parcel.writeString(name);
        parcel.writeString(profile_image);
        parcel.writeString(verify_badge);
        parcel.writeInt(video_id);
        parcel.writeString(comments);
        parcel.writeString(created_date);
        parcel.writeString(updated_date);
    }


    /**
     * The Constant CREATOR.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        // Android looks up this static CREATOR by name to rebuild Comment objects, and arrays of
        // them, when unparceling.
        public Comment createFromParcel(Parcel parcel) {
            return new Comment(parcel);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @Override
    public boolean equals(Object object) {
        boolean obj = false;
        if (object != null && object instanceof Comment) {
            Comment comment = (Comment) object;
            // Only id is compared, so two comments whose JSON lacked an id both keep 0 and count
            // as equal. hashCode returns the same id, so equal objects hash alike.
            if (id == comment.id) {
                obj = true;
            }
        }
        return obj;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
