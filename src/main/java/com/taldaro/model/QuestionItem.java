package com.taldaro.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Subclass with its own CREATOR, so unparcelling yields a QuestionItem. Its parcel layout is
 * field-for-field the same as Question's. A field change must be made in all four read/write
 * methods of both classes.
 */
public class QuestionItem extends Question {

    /**
     * The implicit super() is Question's no-arg constructor, which creates no lists. They are
     * made here because readList only adds to an existing list.
     */
    public QuestionItem(Parcel in) {
        images = new ArrayList<>();
        tags = new ArrayList<>();
        like_users = new ArrayList<>();
        bookmark_users = new ArrayList<>();
        readFromParcel(in);
    }

    /**
     * Question's readFromParcel is private and not inherited, so this copy is separate. Its order
     * must stay identical to writeToParcel below.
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
        // The lists hold only String and Integer values. Any loader that sees those classes reads
        // them back.
        in.readList(this.images, QuestionItem.class.getClassLoader());
        this.images_length = in.readInt();
        in.readList(this.tags, QuestionItem.class.getClassLoader());
        this.tags_length = in.readInt();
        in.readList(this.like_users, QuestionItem.class.getClassLoader());
        this.like_count = in.readInt();
        in.readList(this.bookmark_users, QuestionItem.class.getClassLoader());
        this.bookmark_count = in.readInt();
        this.shortId = in.readString();
        this.short_url = in.readString();
        this.views = in.readInt();
        this.thumbnail_image = in.readString();
        this.internal_link = in.readString();
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so that Parcel-based creation returns QuestionItem rather than Question.
     */
    public static final Creator<QuestionItem> CREATOR = new Creator<QuestionItem>() {
        @Override
        public QuestionItem createFromParcel(Parcel in) {
            return new QuestionItem(in);
        }

        @Override
        public QuestionItem[] newArray(int size) {
            return new QuestionItem[size];
        }
    };

    /**
     * All JSON parsing and its failure rules come from Question.
     */
    public QuestionItem(JSONObject object) {
        super(object);
    }

    public QuestionItem() {
    }
}
