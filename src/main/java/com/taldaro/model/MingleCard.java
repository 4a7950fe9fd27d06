/*
 * Represents one card in a feed of mingle posts, built from JSON or created empty as a header or
 * progress placeholder. The JSON constructor reads the author, verification and content keys, then
 * derives two image URLs and the card type from what it read, so those derived steps must stay
 * after the keys they use. Equality and hashing go by id alone.
 */
package com.taldaro.model;

import android.text.TextUtils;

import com.taldaro.mingle.MingleCategoryUtil;
import com.taldaro.media.TextHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MingleCard implements Serializable  {
    /**
     * Card type codes stored in card_type. Header and progress cards come from the int
     * constructor, while image or default is chosen by computeCardType from the parsed images.
     */
    public static final int HEADER_CARD_TYPE = 0;

    public static final int IMAGE_CARD_TYPE = 1;
    public static final int DEFAULT_CARD_TYPE = 2;
    public static final int PROGRESS_CARD_TYPE = 3;


    public int id;
    public String type;

    /**
     * Defaults to image type and keeps it if parsing fails before computeCardType runs.
     */
    public int card_type = IMAGE_CARD_TYPE;
    public int categoryRes;

    // User details
    public int user_id;
    public String first_name;
    public String last_name;
    public String name;
    public String profile_image;

    public String verify_type;
    public String verify_name;
    public String verify_badge;

    // Mingle Properties
    public String title;
    public String contents;
    public String video_id;
    public String question_image;
    public String thumbnail_image;
    public String video_thumbnail_url;
    public String duration;
    public int answers_count;
    public int like_count;

    // Properties for UI
    public String featured_image_url;
    public String mingle_image_url;

    public MingleCard() {
        // Do nothing
    }

    /**
     * Placeholder cards get id -1, so any two placeholders compare equal and share a hash.
     */
    public MingleCard(int cardType) {
        this.id = -1;
        this.card_type = cardType;
    }

    public MingleCard(JSONObject object) {
        try {
            if (object.has("id")) {
                this.id = object.getInt("id");
            }

            if (object.has("type")) {
                this.type = object.getString("type");
            }

            // Runs even when type was absent, so the lookup may receive null.
            this.categoryRes = MingleCategoryUtil.getCategoryNameRes(this.type);

            if (object.has("user_id")) {
                this.user_id = object.getInt("user_id");
            }

            if (object.has("first_name") && (!object.isNull("first_name"))) {
                this.first_name = object.getString("first_name");
            }

            if (object.has("last_name") && (!object.isNull("last_name"))) {
                this.last_name = object.getString("last_name");
            }

            this.name = TextHelper.fullName(this.first_name, this.last_name);

            if (object.has("profile_image")
                    && (!object.isNull("profile_image"))) {
                this.profile_image = object.getString("profile_image");
            }

            if (object.has("verify_type")
                    && (!object.isNull("verify_type"))) {
                this.verify_type = object.getString("verify_type");
            }

            if (object.has("verify_name")
                    && (!object.isNull("verify_name"))) {
                this.verify_name = object.getString("verify_name");
            }

            if (object.has("verify_badge")
                    && (!object.isNull("verify_badge"))) {
                this.verify_badge = object.getString("verify_badge");
            }

            if (object.has("title")
                    && (!object.isNull("title"))) {
                this.title = object.getString("title");
            }

            if (object.has("contents") && (!object.isNull("contents"))) {
                this.contents = object.getString("contents");
            }

            if (object.has("video_id")
                    && (!object.isNull("video_id"))) {
                this.video_id = object.getString("video_id");
            }

            if (object.has("question_image")
                    && (!object.isNull("question_image"))) {
                this.question_image = object.getString("question_image");
            }

            if (object.has("thumbnail_image")
                    && (!object.isNull("thumbnail_image"))) {
                this.thumbnail_image = object.getString("thumbnail_image");
            }

            // video_details is read only for cards with a non-empty video_id; otherwise
            // video_thumbnail_url and duration stay null.
            if (!TextUtils.isEmpty(video_id)
                    && object.has("video_details")
                    && (!object.isNull("video_details"))) {
                JSONObject videoDetails = object.getJSONObject("video_details");

                if (videoDetails.has("thumbnail_url")) {
                    this.video_thumbnail_url = videoDetails.getString("thumbnail_url");
                }

                if (videoDetails.has("duration")) {
                    this.duration = videoDetails.getString("duration");
                }
            }

            if (object.has("answers_count")) {
                this.answers_count = object.getInt("answers_count");
            }

            if (object.has("like_count")) {
                this.like_count = object.getInt("like_count");
            }

            // question_image wins and video_thumbnail_url is the fallback. With question_image
            // empty and a video thumbnail "v.jpg", featured_image_url becomes "v.jpg".
            this.featured_image_url = (TextUtils.isEmpty(question_image)) ?
                    video_thumbnail_url : question_image;

            // Here the order flips, and the video thumbnail wins over thumbnail_image. With video
            // thumbnail "v.jpg" and thumbnail_image "t.jpg" the result is "v.jpg"; with no video
            // thumbnail it is "t.jpg".
            this.mingle_image_url = (TextUtils.isEmpty(video_thumbnail_url)) ?
                    thumbnail_image : video_thumbnail_url;

            // Must come after both thumbnail fields are read, since hasImage checks them.
            this.card_type = computeCardType();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof MingleCard) {
            MingleCard m = (MingleCard) o;
            return this.id == m.id;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    /**
     * question_image is not considered, so a card with only a question image still counts as
     * having no image.
     */
    public boolean hasImage() {
        return !TextUtils.isEmpty(thumbnail_image)
                || !TextUtils.isEmpty(video_thumbnail_url);
    }

    /**
     * Only ever returns image or default type. Header and progress types come from the int
     * constructor or setCardType.
     */
    private int computeCardType() {
        if (hasImage()) {
            return IMAGE_CARD_TYPE;
        } else {
            return DEFAULT_CARD_TYPE;
        }
    }

    public void setCardType(int type) {
        this.card_type = type;
    }
}
