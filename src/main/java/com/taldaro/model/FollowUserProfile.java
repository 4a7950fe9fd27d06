/*
 * Extends UserProfile with a following value, filled from a JSON object, a bare user id, or a
 * parcel. Two instances are equal when their id strings match and are non-null, so a profile with
 * a null id equals nothing, not even itself.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldaro.media.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUserProfile extends UserProfile {
    public int following;

    /**
     * Only id is set here; following stays 0.
     */
    public FollowUserProfile(String userId) {
        this.id = userId;
    }

    /**
     * Reads each key only when present and, apart from id, only when not JSON null. The name is
     * built only after both name parts have been read.
     */
    public FollowUserProfile(JSONObject object) {
        try {
            if (object.has("id")) {
                this.id = object.getString("id");
            }

            if (object.has("first_name")
                    && (!object.isNull("first_name"))) {
                this.firstName = object.getString("first_name");
            }

            if (object.has("last_name")
                    && (!object.isNull("last_name"))) {
                this.lastName = object.getString("last_name");
            }

            // Built even when a part is missing, which is left out. For example, first "Ana" with
            // no last name gives "Ana".
            this.name = TextHelper.fullName(this.firstName, this.lastName);

            if (object.has("profile_image")
                    && (!object.isNull("profile_image"))) {
                this.profileImage = object.getString("profile_image");
            }

            if (object.has("following")
                    && (!object.isNull("following"))) {
                this.following = object.getInt("following");
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * super(src) runs first and following is read after it. This mirrors writeToParcel, which
     * writes following after super.writeToParcel; keeping following last on both sides keeps the
     * parcel positions aligned.
     */
    public FollowUserProfile(Parcel src) {
        super(src);

        this.readFromParcel(src);
    }

    public void setFollowing(int value) {
        this.following = value;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof FollowUserProfile) {
            FollowUserProfile another = (FollowUserProfile) o;
            return this.id != null && this.id.equals(another.id);
        } else {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.following);
    }


    public static final Parcelable.Creator<FollowUserProfile> CREATOR = new Parcelable.Creator<FollowUserProfile>() {
        public FollowUserProfile createFromParcel(Parcel in) {
            return new FollowUserProfile(in);
        }

        public FollowUserProfile[] newArray(int size) {
            return new FollowUserProfile[size];
        }
    };

    private void readFromParcel(Parcel src) {
        this.following = src.readInt();
    }

}
