/*
 * Represents one question post, built from a JSON object or rebuilt from a Parcel when it is
 * passed between Android components. The JSON constructor reads each optional key and skips absent
 * or null ones. It fetches video details only when a video id is present and derives each count
 * from the size of its list. writeToParcel and readFromParcel must handle the same fields in the
 * same order, because a Parcel carries no field names and a mismatch shifts every later value.
 * Identity is the numeric id alone.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.taldaro.media.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question implements Parcelable {

    public int id;
    public String type;
    public int user_id;
    public String first_name;
    public String last_name;
    public String name;
    public String profile_image;
    public String verify_type;
    public String verify_name;
    public String verify_name_ko;
    public String verify_badge;
    public String title;
    public String contents;
    public String video_id;
    public String thumbnail_url;
    public String duration;
    public int video_k_id;
    /**
     * 200 lies outside the valid range for both latitude and longitude. It remains when no
     * coordinate is given and cannot be confused with a real position.
     */
    public double lat = 200;
    public double lng = 200;
    public String place_id;
    public String created_date;
    public String question_image;
    public int answers_count;
    /**
     * Each list field is paired with an int count. The JSON constructor sets the count to the
     * list's size, while a Parcel restores both as stored without checking them against each
     * other.
     */
    public ArrayList<String> images;
    public int images_length;
    public ArrayList<String> tags;
    public int tags_length;
    public ArrayList<Integer> like_users;
    public int like_count;
    public ArrayList<Integer> bookmark_users;
    public int bookmark_count;
    public String shortId;
    public String short_url;
    public int views;
    public String thumbnail_image;
    public String internal_link;

    /**
     * The lists must exist before readFromParcel runs, because readList appends into a given list
     * rather than creating one.
     */
    public Question(Parcel in) {
        images = new ArrayList<>();
        tags = new ArrayList<>();
        like_users = new ArrayList<>();
        bookmark_users = new ArrayList<>();
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reading any field out of order would shift
     * every later value into the wrong field or fail on a type mismatch.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.type = in.readString();
        this.user_id = in.readInt();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.name = in.readString();
        this.profile_image = in.readString();
        this.verify_type = in.readString();
        this.verify_name = in.readString();
        this.verify_name_ko = in.readString();
        this.verify_badge = in.readString();
        this.title = in.readString();
        this.contents = in.readString();
        this.video_id = in.readString();
        this.thumbnail_url = in.readString();
        this.duration = in.readString();
        this.video_k_id = in.readInt();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.place_id = in.readString();
        this.created_date = in.readString();
        this.question_image = in.readString();
        this.answers_count = in.readInt();
        // The class loader is used to resolve the class of each element; the list's length and
        // elements come from the parcel.
        in.readList(this.images, getClass().getClassLoader());
        this.images_length = in.readInt();
        in.readList(this.tags, getClass().getClassLoader());
        this.tags_length = in.readInt();
        in.readList(this.like_users, getClass().getClassLoader());
        this.like_count = in.readInt();
        in.readList(this.bookmark_users, getClass().getClassLoader());
        this.bookmark_count = in.readInt();
        this.shortId = in.readString();
        this.short_url = in.readString();
        this.views = in.readInt();
        this.thumbnail_image = in.readString();
        this.internal_link = in.readString();
    }

    /**
     * Only id is compared, so two copies of the same post with different counts or text are equal.
     * hashCode returns id to keep equal objects in the same hash bucket.
     */
    @Override
    public boolean equals(Object o) {
        if (null != o && o instanceof Question) {
            Question data = (Question) o;
            if (id == data.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. Every field is written unconditionally, nulls included, since Parcel
     * accepts null strings and lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeInt(this.user_id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.name);
        dest.writeString(this.profile_image);
        dest.writeString(this.verify_type);
        dest.writeString(this.verify_name);
        dest.writeString(this.verify_name_ko);
        dest.writeString(this.verify_badge);
        dest.writeString(this.title);
        dest.writeString(this.contents);
        dest.writeString(this.video_id);
        dest.writeString(this.thumbnail_url);
        dest.writeString(this.duration);
        dest.writeInt(this.video_k_id);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.place_id);
        dest.writeString(this.created_date);
        dest.writeString(this.question_image);
        dest.writeInt(this.answers_count);
        // A null list is written as a negative length and comes back as an empty list, because the
        // reading side appends into a list it created.
        dest.writeList(this.images);
        dest.writeInt(this.images_length);
        dest.writeList(this.tags);
        dest.writeInt(this.tags_length);
        dest.writeList(this.like_users);
        dest.writeInt(this.like_count);
        dest.writeList(this.bookmark_users);
        dest.writeInt(this.bookmark_count);
        dest.writeString(this.shortId);
        dest.writeString(this.short_url);
        dest.writeInt(this.views);
        dest.writeString(this.thumbnail_image);
        dest.writeString(this.internal_link);
    }

    /**
     * Android finds this static field by name when it unparcels a Question, so a subclass needs
     * its own to come back as its own type.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    /**
     * An absent key, and for most keys a JSON null, leaves the field at its default. Any
     * JSONException is printed and stops parsing at that point. Fields after the failing key keep
     * their defaults, and if the failure comes before the lists are built, the lists stay null.
     */
    public Question(JSONObject object) {
        try {
            // Unlike most keys, id is checked only for presence. A JSON null here makes getInt
            // throw, which ends parsing with every field unset.
            if (object.has("id")) {
                this.id = object.getInt("id");
            }
            if (object.has("type") && !object.isNull("type")) {
                this.type = object.getString("type");
            }
            if (object.has("user_id") && !object.isNull("user_id")) {
                this.user_id = object.getInt("user_id");
            }
            if (object.has("first_name") && !object.isNull("first_name")) {
                this.first_name = object.getString("first_name");
            }
            if (object.has("last_name") && !object.isNull("last_name")) {
                this.last_name = object.getString("last_name");
            }
            // This runs after both name parts are read. A missing part is left out, so "Ann"
            // with no last name gives "Ann".
            this.name = TextHelper.fullName(this.first_name, this.last_name);
            if (object.has("profile_image") && !object.isNull("profile_image")) {
                this.profile_image = object.getString("profile_image");
            }
            if (object.has("verify_type") && !object.isNull("verify_type")) {
                this.verify_type = object.getString("verify_type");
            }
            if (object.has("verify_name") && !object.isNull("verify_name")) {
                this.verify_name = object.getString("verify_name");
            }
            if (object.has("verify_name_ko") && !object.isNull("verify_name_ko")) {
                this.verify_name_ko = object.getString("verify_name_ko");
            }
            if (object.has("verify_badge") && !object.isNull("verify_badge")) {
                this.verify_badge = object.getString("verify_badge");
            }
            if (object.has("title") && !object.isNull("title")) {
                this.title = object.getString("title");
            }
            if (object.has("contents") && !object.isNull("contents")) {
                this.contents = object.getString("contents");
            }
            if (object.has("video_id") && !object.isNull("video_id")) {
                this.video_id = object.getString("video_id");
            }
            // video_details is read only for posts with a non-empty video_id. If that object is
            // absent, getJSONObject throws, so location, lists and every later field keep their
            // defaults.
            if(!TextUtils.isEmpty(this.video_id)) {
                JSONObject videoObject = object.getJSONObject("video_details");
                if (videoObject.has("thumbnail_url") && !videoObject.isNull("thumbnail_url")) {
                    this.thumbnail_url = videoObject.getString("thumbnail_url");
                }
                if (videoObject.has("duration") && !videoObject.isNull("duration")) {
                    this.duration = videoObject.getString("duration");
                }
                if (videoObject.has("video_k_id") && !videoObject.isNull("video_k_id")) {
                    this.video_k_id = videoObject.getInt("video_k_id");
                }
            }
            if (object.has("lat") && !object.isNull("lat")) {
                this.lat = object.getDouble("lat");
            }
            if (object.has("lng") && !object.isNull("lng")) {
                this.lng = object.getDouble("lng");
            }
            if (object.has("place_id") && !object.isNull("place_id")) {
                this.place_id = object.getString("place_id");
            }
            if (object.has("created_date") && !object.isNull("created_date")) {
                this.created_date = object.getString("created_date");
            }
            if (object.has("question_image") && !object.isNull("question_image")) {
                this.question_image = object.getString("question_image");
            }
            if (object.has("answers_count")) {
                this.answers_count = object.getInt("answers_count");
            }
            // Each list is created even when its key is missing, so from here on the lists are
            // empty rather than null.
            this.images = new ArrayList<>();
            if (object.has("images") && !object.isNull("images")) {
                // For example, images ["a.jpg", "b.jpg"] gives a two-element list and
                // images_length 2, while an empty array or JSON null gives an empty list and 0.
                JSONArray array = object.getJSONArray("images");
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        this.images.add(array.getString(i));
                    }
                }
            }
            this.images_length = this.images.size();
            this.tags = new ArrayList<>();
            if (object.has("tags") && !object.isNull("tags")) {
                JSONArray array = object.getJSONArray("tags");
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        this.tags.add(array.getString(i));
                    }
                }
            }
            this.tags_length = this.tags.size();
            // User ids are read as ints. No separate count key is read, so [3, 8] gives like_count
            // 2.
            this.like_users = new ArrayList<>();
            if (object.has("like_users") && !object.isNull("like_users")) {
                JSONArray array = object.getJSONArray("like_users");
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        this.like_users.add(array.getInt(i));
                    }
                }
            }
            this.like_count = this.like_users.size();
            this.bookmark_users = new ArrayList<>();
            if (object.has("bookmark_users") && !object.isNull("bookmark_users")) {
                JSONArray array = object.getJSONArray("bookmark_users");
                if (null != array && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        this.bookmark_users.add(array.getInt(i));
                    }
                }
            }
            this.bookmark_count = this.bookmark_users.size();
            if(object.has("shortId") && !object.isNull("shortId")) {
                this.shortId = object.getString("shortId");
            }
            if(object.has("short_url") && !object.isNull("short_url")) {
                this.short_url = object.getString("short_url");
            }
            // Like answers_count, views is checked only for presence, not for JSON null.
            if(object.has("views")) {
                this.views = object.getInt("views");
            }
            if(object.has("thumbnail_image") && !object.isNull("thumbnail_image")) {
                this.thumbnail_image = object.getString("thumbnail_image");
            }
            if(object.has("internal_link") && !object.isNull("internal_link")) {
                this.internal_link = object.getString("internal_link");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the lists null and lat and lng at 200, so the lists need creating before anything is
     * added to them.
     */
    public Question() {
    }
}
