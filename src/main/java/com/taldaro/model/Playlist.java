/*
 * Holds a playlist with its owner's details and an embedded list of Video objects, built from a
 * JSON object or from a Parcel. Scalar fields are filled only from JSON keys that are present and
 * non-null. The "videos" array is turned into Video objects through Video's own JSON constructor,
 * and the owner's display name is derived last. For parceling, the scalar fields go first in a
 * shared fixed order, followed by the videos as a typed list. Equality and hashing use the id
 * alone.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldaro.media.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Playlist.
 */
public class Playlist implements Parcelable {

    /**
     * The Id.
     */
    public int id;
    /**
     * The User id.
     */
    public String user_id;
    /**
     * The First name.
     */
    public String first_name;
    /**
     * The Last name.
     */
    public String last_name;
    /**
     * The Name.
     */
    public String name;
    /**
     * The Profile image.
     */
    public String profile_image;
    /**
     * The Verify badge.
     */
    public String verify_badge;
    /**
     * The Title.
     */
    public String title;
    /**
     * The Description.
     */
    public String description;
    /**
     * The Cover image.
     */
    public String cover_image;
    /**
     * The Thumbnail image.
     */
    public String thumbnail_image;
    /**
     * The Created date.
     */
    public String created_date;
    /**
     * The Videos.
     */
    public ArrayList<Video> videos;

    /**
     * Instantiates a new Playlist.
     *
     * @param jsonObject the json object
     */
    public Playlist(JSONObject jsonObject) {
        // A wrong-typed value makes a getter throw. The catch prints it and leaves every later
        // field unset, including name, so a partly filled Playlist is still returned.
        try {
            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                this.id = jsonObject.getInt("id");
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
            if (jsonObject.has("profile_image") && !jsonObject.isNull("profile_image")) {
                this.profile_image = jsonObject.getString("profile_image");
            }
            if (jsonObject.has("verify_badge") && !jsonObject.isNull("verify_badge")) {
                this.verify_badge = jsonObject.getString("verify_badge");
            }
            if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                this.title = jsonObject.getString("title");
            }
            if (jsonObject.has("description") && !jsonObject.isNull("description")) {
                this.description = jsonObject.getString("description");
            }
            if (jsonObject.has("cover_image") && !jsonObject.isNull("cover_image")) {
                this.cover_image = jsonObject.getString("cover_image");
            }
            if (jsonObject.has("thumbnail_image") && !jsonObject.isNull("thumbnail_image")) {
                this.thumbnail_image = jsonObject.getString("thumbnail_image");
            }
            if (jsonObject.has("created_date") && !jsonObject.isNull("created_date")) {
                this.created_date = jsonObject.getString("created_date");
            }
            // videos stays null when the key is absent. When the key is present, a new list is
            // made even for an empty array, so an empty JSON array gives an empty, non-null list.
            if (jsonObject.has("videos")) {
                JSONArray jsonArray = jsonObject.getJSONArray("videos");
                if (jsonArray != null) {
                    videos = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element must be a JSON object, and a non-object element makes
                        // getJSONObject throw here. The element is parsed by Video's JSON
                        // constructor, which catches its own JSONException, so a bad field inside
                        // an element yields a partly filled Video rather than stopping this loop.
                        videos.add(new Video(jsonArray.getJSONObject(i)));
                    }
                }
            }
            // Runs only if nothing above threw. A missing name part is left out; for example,
            // first_name "Sam" alone gives "Sam".
            this.name = TextHelper.fullName(this.first_name, this.last_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Instantiates a new Playlist.
     *
     * @param parcel the parcel
     */
    public Playlist(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Must read in the same order that writeToParcel writes. The parcel carries no keys, so any
     * mismatch shifts later values into the wrong fields.
     */
    private void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        user_id = parcel.readString();
        first_name = parcel.readString();
        last_name = parcel.readString();
        name = parcel.readString();
        profile_image = parcel.readString();
        verify_badge = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        cover_image = parcel.readString();
        thumbnail_image = parcel.readString();
        created_date = parcel.readString();
        // readTypedList fills an existing list, so a fresh one is created first. After
        // unparceling, videos is therefore non-null.
        videos = new ArrayList<>();
        parcel.readTypedList(videos, Video.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(user_id);
        parcel.writeString(first_name);
        parcel.writeString(last_name);
        parcel.writeString(name);
        parcel.writeString(profile_image);
        parcel.writeString(verify_badge);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(cover_image);
        parcel.writeString(thumbnail_image);
        parcel.writeString(created_date);
        // Writes a count and then each Video through its own writeToParcel. readTypedList with
        // Video.CREATOR reverses this, so the list's position must match in both methods.
        parcel.writeTypedList(videos);
    }

    /**
     * The constant CREATOR.
     */
    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        // Android uses this to rebuild Playlist objects, and arrays of them, from a parcel.
        public Playlist createFromParcel(Parcel parcel) {
            return new Playlist(parcel);
        }

        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    @Override
    public boolean equals(Object object) {
        boolean obj = false;
        if (object != null && object instanceof Playlist) {
            Playlist playlist = (Playlist) object;
            // Only id decides equality, and hashCode returns it too. Playlists parsed without an
            // id therefore all share 0 and compare equal, which matters when they sit in sets or
            // serve as map keys.
            if (id == playlist.id) {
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
