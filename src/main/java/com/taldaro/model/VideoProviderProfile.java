/*
 * Builds a user profile from a server JSON object and passes it between screens as a Parcelable.
 * The JSON constructor sets a field only when its key is present, and also non-null for every key
 * but id, then derives the display name from the two name parts. The Parcel side writes and reads
 * the same twelve strings in one fixed order, and CREATOR rebuilds the profile through the Parcel
 * constructor.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taldaro.media.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile
 *
 */
public class VideoProviderProfile extends UserProfile implements Parcelable {

    public VideoProviderProfile(JSONObject json) {
        try {
            // Only the key's presence is checked here, while the other keys are also checked for
            // null.
            if(json.has("id")) {
                this.id = json.getString("id");
            }
            if(json.has("first_name") && !json.isNull("first_name")) {
                this.firstName = json.getString("first_name");
            }
            if(json.has("last_name") && !json.isNull("last_name")) {
                this.lastName = json.getString("last_name");
            }
            // Built after both names are read. A missing part is left out: first "Ann" with no
            // last name gives "Ann".
            this.name = TextHelper.fullName(this.firstName, this.lastName);
            if(json.has("profile_image") && !json.isNull("profile_image")) {
                this.profileImage = json.getString("profile_image");
            }
            if(json.has("background_image") && !json.isNull("background_image")) {
                this.backgroundImage = json.getString("background_image");
            }
            if(json.has("bio") && !json.isNull("bio")){
                this.bio = json.getString("bio");
            }
            if(json.has("website") && !json.isNull("website")){
                this.website = json.getString("website");
            }
            if(json.has("verify_type") && !json.isNull("verify_type")){
                this.verify_type = json.getString("verify_type");
            }
            if(json.has("verify_name") && !json.isNull("verify_name")){
                this.verify_name = json.getString("verify_name");
            }
            if(json.has("verify_name_ko") && !json.isNull("verify_name_ko")){
                this.verify_name_ko = json.getString("verify_name_ko");
            }
            if(json.has("verify_badge") && !json.isNull("verify_badge")){
                this.verify_badge = json.getString("verify_badge");
            }
        } catch (JSONException e) {
            // A JSONException stops parsing at the failing key: fields read before it keep their
            // values, and later fields stay at their defaults, including name if the failure comes
            // before it is built.
            e.printStackTrace();
        }
    }

    /** parcelable part here */
    public int describeContents(){
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    /**
     * A Parcel is read back by position, so this order must match writeToParcel exactly; a missing
     * or swapped line would shift every later string into the wrong field.
     */
    private void readFromParcel(Parcel source){
        id=source.readString();
        firstName=source.readString();
        lastName=source.readString();
        // The stored name is read back as written rather than rebuilt from the two name parts.
        name = source.readString();
        profileImage=source.readString();
        backgroundImage=source.readString();
        bio=source.readString();
        website=source.readString();
        verify_type=source.readString();
        verify_name=source.readString();
        verify_name_ko=source.readString();
        verify_badge=source.readString();
    }
    /** save object in parcel */
    public void writeToParcel(Parcel dest, int flags) {
        // Nulls can be written here, and readString returns them as null, so unset fields survive
        // the round trip.
        dest.writeString(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(name);
        dest.writeString(profileImage);
        dest.writeString(backgroundImage);
        dest.writeString(bio);
        dest.writeString(website);
        dest.writeString(verify_type);
        dest.writeString(verify_name);
        dest.writeString(verify_name_ko);
        dest.writeString(verify_badge);
    }
    /** called transfer from parcel data to object */
    public static final android.os.Parcelable.Creator<VideoProviderProfile> CREATOR = new android.os.Parcelable.Creator<VideoProviderProfile>(){
        public VideoProviderProfile createFromParcel(Parcel source) {
            // Reads the strings in the order writeToParcel wrote them.
            return new VideoProviderProfile(source);
        }

        public VideoProviderProfile[] newArray(int size) {
            return new VideoProviderProfile[size];
        }
    };
    /** reset read data from parcel to object */
    public VideoProviderProfile(Parcel source){
        readFromParcel(source);
    }
}
