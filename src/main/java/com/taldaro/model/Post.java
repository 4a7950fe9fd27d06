/*
 * Makes Question parcelable as a Post. The JSON and no-argument constructors defer to Question,
 * while this class writes and reads every inherited field to and from a Parcel. The Parcel
 * constructor first creates four empty lists, because readList fills an existing list, and then
 * reads the fields in the same order writeToParcel wrote them.
 */
package com.taldaro.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Post
 *
 */

public class Post extends Question {

    public Post(){
        super();
    }

    public Post(JSONObject json){
        super(json);
    }

    /** parcelable part here */
    public int describeContents(){
        return 0;
    }

    /**
     * Strictly mirrors writeToParcel; each list is followed by its stored length, and changing one
     * method without the other shifts every later value.
     */
    private void readFromParcel(Parcel source){
        id=source.readInt();
        type=source.readString();
        user_id=source.readInt();
        first_name=source.readString();
        last_name=source.readString();
        name=source.readString();
        profile_image=source.readString();
        verify_type=source.readString();
        verify_name=source.readString();
        verify_name_ko=source.readString();
        verify_badge=source.readString();
        title=source.readString();
        contents=source.readString();
        video_id=source.readString();
        thumbnail_url=source.readString();
        duration=source.readString();
        video_k_id=source.readInt();
        lat=source.readDouble();
        lng=source.readDouble();
        place_id=source.readString();
        created_date=source.readString();
        question_image=source.readString();
        answers_count=source.readInt();
        // List elements are loaded with this class's class loader, so any Parcelable element types
        // must be visible to it.
        source.readList(images, Post.class.getClassLoader());        //images
        images_length=source.readInt();
        source.readList(tags, Post.class.getClassLoader());        //tags
        tags_length=source.readInt();
        source.readList(like_users, Post.class.getClassLoader());
        like_count=source.readInt();
        source.readList(bookmark_users, Post.class.getClassLoader());
        bookmark_count=source.readInt();
        shortId=source.readString();
        short_url=source.readString();
        views=source.readInt();
        thumbnail_image=source.readString();
        internal_link=source.readString();
    }
    /** save object in parcel */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeInt(user_id);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(name);
        dest.writeString(profile_image);
        dest.writeString(verify_type);
        dest.writeString(verify_name);
        dest.writeString(verify_name_ko);
        dest.writeString(verify_badge);
        dest.writeString(title);
        dest.writeString(contents);
        dest.writeString(video_id);
        dest.writeString(thumbnail_url);
        dest.writeString(duration);
        dest.writeInt(video_k_id);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(place_id);
        dest.writeString(created_date);
        dest.writeString(question_image);
        dest.writeInt(answers_count);
        // writeList writes each element with writeValue, so elements must be types a Parcel can
        // write, such as strings, numbers or Parcelables.
        dest.writeList(images);
        dest.writeInt(images_length);
        dest.writeList(tags);
        dest.writeInt(tags_length);
        dest.writeList(like_users);
        dest.writeInt(like_count);
        dest.writeList(bookmark_users);
        dest.writeInt(bookmark_count);
        dest.writeString(shortId);
        dest.writeString(short_url);
        dest.writeInt(views);
        dest.writeString(thumbnail_image);
        dest.writeString(internal_link);
    }
    /** called transfer from parcel data to object */
    public static final android.os.Parcelable.Creator<Post> CREATOR = new android.os.Parcelable.Creator<Post>(){
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
    /** reset read data from parcel to object */
    public Post(Parcel source){
        images = new ArrayList<>();
        tags = new ArrayList<>();
        like_users = new ArrayList<>();
        bookmark_users = new ArrayList<>();
        readFromParcel(source);
    }
}
