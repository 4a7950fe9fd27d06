/*
 * Models a user's profile, filled from the app's user JSON, from a Facebook Graph response or from
 * a Parcel, and holds the preference keys used to store parts of it. store copies display fields,
 * such as names, images, verification details and the direct-message refusal flag, into UserPrefs
 * under those keys. Equality and hash codes depend only on id. The parcel layout is a fixed
 * sequence of strings and ints that readFromParcel and writeToParcel must keep in step.
 */
package com.taldaro.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.GraphResponse;
import com.taldaro.user.UserPrefs;
import com.taldaro.media.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Parcelable {
	public static final String PARAM_USER_INFORM = "user_inform";

	/**
	 * Preference keys; most equal the JSON key literals in the constructor, such as "first_name",
	 * though the constructor spells those out instead of using the constants.
	 */
	public static final String EMAIL = "email";
	public static final String NAME = "name";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String BACKGROUND_IMAGE = "background_image";
	public static final String LOCATION = "location";
	public static final String VERIFY_TYPE = "verify_type";
	public static final String VERIFY_BADGE = "verify_badge";
	public static final String VERIFY_NAME = "verify_name";
	public static final String VERIFY_NAME_KO = "verify_name_ko";

	/**
	 * The notification key has the same text SplashActivity uses when it resets the setting to
	 * "0".
	 */
	public static final String BEFORE_USER_ID = "before_user_id";
	public static final String SETTING_DEVICE_NOTIFICATION = "setting_device_notification";

	/**
	 * SETTING_NOTIFICATION_INIT reuses this value, so both are "0", and changing BROWSE_USER_ID
	 * changes that setting value too.
	 */
	public static final String BROWSE_USER_ID = "0";
	public static final String DEVICE_INIT = "init";
	public static final String SETTING_NOTIFICATION_INIT = BROWSE_USER_ID;
	public static final String SETTING_NOTIFICATION_NOT_INIT = "1";
	public static final String REFUSE_DM = "refuse_dm"; // DM 받기 거부하는지 여부
	public static final String FACEBOOK_ID = "facebook_id";
	public static final String KAKAO_ID = "kakao_id";
	/**
	 * Same text as the key SplashActivity reads when it compares the saved version.
	 */
	public static final String APP_VERSION = "app_version";

	/**
	 * Profile identity in the app's user JSON; equals and hashCode depend on it alone.
	 */
	public String id;
	/**
	 * Set from "facebook_id" in user JSON, or from the Graph "id" in the Graph constructor.
	 */
	public String facebook_id;
	public String email;
	public String gender;
	public String locale;
	public String language;
	public String firstName;
	public String lastName;
	public String name;
	public String createdDate;
	public String profileImage;
	public String backgroundImage;
	public String location;
	public String bio;
	public String website;
	public String hometown;
	/**
	 * Counts default to 0 when their keys are absent.
	 */
	public int question_count;
	public int answer_count;
	public int bookmark_count;
	public String verify_type;
	public String verify_name;
	public String verify_name_ko;
	public String verify_badge;
	public int mileage;
	/**
	 * Kept as a string; the JSON integer is converted, so 1 becomes "1".
	 */
	public String refuse_dm;
	public int watch_count;
	public int following_tag_count;
	public int mingle_count;
	public int following_user_count;
	public int follower_user_count;
	/**
	 * Read with getLong and converted to text.
	 */
	public String kakao_id;

	/**
	 * Leaves every field null or 0.
	 */
	public UserProfile() {
	}

	public UserProfile(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must read the same 31 values in the same order writeToParcel writes them; a mismatch shifts
	 * every later field.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readString();
		facebook_id = in.readString();
		email = in.readString();
		gender = in.readString();
		locale = in.readString();
		language = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		name = in.readString();
		createdDate = in.readString();
		profileImage = in.readString();
		backgroundImage = in.readString();
		location = in.readString();
		bio = in.readString();
		website = in.readString();
		hometown = in.readString();
		question_count = in.readInt();
		answer_count = in.readInt();
		bookmark_count = in.readInt();
		verify_type = in.readString();
		verify_name = in.readString();
		verify_name_ko = in.readString();
		verify_badge = in.readString();
		mileage = in.readInt();
		refuse_dm = in.readString();
		watch_count = in.readInt();
		following_tag_count = in.readInt();
		mingle_count = in.readInt();
		following_user_count = in.readInt();
		follower_user_count = in.readInt();
		kakao_id = in.readString();
	}

	/**
	 * Copies ten fields into UserPrefs, passing each value as it stands, null included. Id, email
	 * and the counts are not stored here.
	 */
	public static void store(Context context, UserProfile aUserProfile) {
		// background
		UserPrefs.set(context, BACKGROUND_IMAGE, aUserProfile.backgroundImage);
		// profile image
		UserPrefs.set(context, PROFILE_IMAGE, aUserProfile.profileImage);
		// user name
		UserPrefs.set(context, NAME, aUserProfile.name);
		UserPrefs.set(context, FIRST_NAME, aUserProfile.firstName);
		UserPrefs.set(context, LAST_NAME, aUserProfile.lastName);

		UserPrefs.set(context, VERIFY_TYPE, aUserProfile.verify_type);
		UserPrefs.set(context, VERIFY_NAME, aUserProfile.verify_name);
		UserPrefs.set(context, VERIFY_NAME_KO, aUserProfile.verify_name_ko);
		UserPrefs.set(context, VERIFY_BADGE, aUserProfile.verify_badge);

		// refuse dm
		UserPrefs.set(context, REFUSE_DM, aUserProfile.refuse_dm);
	}

	/**
	 * Two profiles are equal when their non-null id strings match. Every other field is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof UserProfile) {
			UserProfile profile = (UserProfile) o;
			result = id != null && id.equals(profile.id);
		}
		return result;
	}

	/**
	 * Matches equals: equal ids give equal hashes, and a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(facebook_id);
		dest.writeString(email);
		dest.writeString(gender);
		dest.writeString(locale);
		dest.writeString(language);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(name);
		dest.writeString(createdDate);
		dest.writeString(profileImage);
		dest.writeString(backgroundImage);
		dest.writeString(location);
		dest.writeString(bio);
		dest.writeString(website);
		dest.writeString(hometown);
		dest.writeInt(question_count);
		dest.writeInt(answer_count);
		dest.writeInt(bookmark_count);
		dest.writeString(verify_type);
		dest.writeString(verify_name);
		dest.writeString(verify_name_ko);
		dest.writeString(verify_badge);
		dest.writeInt(mileage);
		dest.writeString(refuse_dm);
		dest.writeInt(watch_count);
		dest.writeInt(following_tag_count);
		dest.writeInt(mingle_count);
		dest.writeInt(following_user_count);
		dest.writeInt(follower_user_count);
		dest.writeString(kakao_id);
	}

	/**
	 * Android uses this to rebuild profiles and arrays of them from parcels.
	 */
	public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
		public UserProfile createFromParcel(Parcel in) {
			return new UserProfile(in);
		}

		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};

	/**
	 * A field is read only when its key exists. String fields also skip JSON null, but id,
	 * created_date and the int counts have no null check. A JSONException, such as one from a
	 * non-numeric count, is printed and ends parsing, leaving later fields at null or 0.
	 */
	public UserProfile(JSONObject jsonObject) {
		try {
			// Read as a string whatever its JSON type, so a numeric id 42 becomes "42".
			if (jsonObject.has("id")) {
				id = jsonObject.getString("id");
			}
			if (jsonObject.has("facebook_id") && jsonObject.isNull("facebook_id") == false) {
				facebook_id = jsonObject.getString("facebook_id");
			}
			if (jsonObject.has("email") && jsonObject.isNull("email") == false) {
				email = jsonObject.getString("email");
			}
			if (jsonObject.has("gender") && jsonObject.isNull("gender") == false) {
				gender = jsonObject.getString("gender");
			}
			if (jsonObject.has("locale") && jsonObject.isNull("locale") == false) {
				locale = jsonObject.getString("locale");
			}
			if (jsonObject.has("language") && jsonObject.isNull("language") == false) {
				language = jsonObject.getString("language");
			}
			if (jsonObject.has("first_name") && jsonObject.isNull("first_name") == false) {
				firstName = jsonObject.getString("first_name");
			}
			if (jsonObject.has("last_name") && jsonObject.isNull("last_name") == false) {
				lastName = jsonObject.getString("last_name");
			}
			// Built from first and last name only, never from a "name" key. For example, "Jane"
			// and "Doe" give "Jane Doe". A missing part is left out, so a missing last name gives
			// "Jane".
			name = TextHelper.fullName(firstName, lastName);
			if (jsonObject.has("created_date")) {
				createdDate = jsonObject.getString("created_date");
			}
			if (jsonObject.has("profile_image") && jsonObject.isNull("profile_image") == false) {
				profileImage = jsonObject.getString("profile_image");
			}
			if (jsonObject.has("background_image") && jsonObject.isNull("background_image") == false) {
				backgroundImage = jsonObject.getString("background_image");
			}
			if (jsonObject.has("location") && jsonObject.isNull("location") == false) {
				location = jsonObject.getString("location");
			}
			if (jsonObject.has("bio") && jsonObject.isNull("bio") == false) {
				bio = jsonObject.getString("bio");
			}
			if (jsonObject.has("website") && jsonObject.isNull("website") == false) {
				website = jsonObject.getString("website");
			}
			if (jsonObject.has("hometown") && jsonObject.isNull("hometown") == false) {
				hometown = jsonObject.getString("hometown");
			}
			if(jsonObject.has("question_count")) {
				question_count = jsonObject.getInt("question_count");
			}
			if(jsonObject.has("answer_count")) {
				answer_count = jsonObject.getInt("answer_count");
			}
			if(jsonObject.has("bookmark_count")) {
				bookmark_count = jsonObject.getInt("bookmark_count");
			}
			if (jsonObject.has("verify_type") && jsonObject.isNull("verify_type") == false) {
				verify_type = jsonObject.getString("verify_type");
			}
			if (jsonObject.has("verify_name") && jsonObject.isNull("verify_name") == false) {
				verify_name = jsonObject.getString("verify_name");
			}
			if (jsonObject.has("verify_name_ko") && jsonObject.isNull("verify_name_ko") == false) {
				verify_name_ko = jsonObject.getString("verify_name_ko");
			}
			if (jsonObject.has("verify_badge") && jsonObject.isNull("verify_badge") == false) {
				verify_badge = jsonObject.getString("verify_badge");
			}
			if(jsonObject.has("mileage")) {
				mileage = jsonObject.getInt("mileage");
			}
			// getInt also accepts numeric strings, so both 1 and "1" give refuse_dm "1"; a
			// non-numeric value throws and stops parsing here.
			if(jsonObject.has("refuse_dm")) {
				refuse_dm = Integer.toString(jsonObject.getInt("refuse_dm"));
			}
			if(jsonObject.has("watch_count")) {
				watch_count = jsonObject.getInt("watch_count");
			}
			if(jsonObject.has("following_tag_count")) {
				following_tag_count = jsonObject.getInt("following_tag_count");
			}
			if(jsonObject.has("mingle_count")) {
				mingle_count = jsonObject.getInt("mingle_count");
			}
			if(jsonObject.has("following_user_count")) {
				following_user_count = jsonObject.getInt("following_user_count");
			}
			if(jsonObject.has("follower_user_count")) {
				follower_user_count = jsonObject.getInt("follower_user_count");
			}
			if (jsonObject.has("kakao_id") && jsonObject.isNull("kakao_id") == false) {
				// getLong keeps ids beyond int range, such as 3000000000, exact before they are
				// turned into text.
				long kakao_id_long = jsonObject.getLong("kakao_id");
				kakao_id = String.valueOf(kakao_id_long);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a Facebook Graph response. The Graph "id" goes into facebook_id, leaving id null, and
	 * only email, names, gender and locale are set. A response without a JSON object yields an
	 * empty profile, and with a null id this profile equals no other profile.
	 */
	public UserProfile(GraphResponse response) {
		JSONObject jsonObject = response.getJSONObject();
		if (jsonObject != null) {
			try {
				// facebook id
				if (jsonObject.has("id") && jsonObject.isNull("id") == false) {
					facebook_id = jsonObject.getString("id");
				}
				// email
				if (jsonObject.has("email") && jsonObject.isNull("email") == false) {
					email = jsonObject.getString("email");
				}
				// first name
				if (jsonObject.has("first_name") && jsonObject.isNull("first_name") == false) {
					firstName = jsonObject.getString("first_name");
				}
				// last name
				if (jsonObject.has("last_name") && jsonObject.isNull("last_name") == false) {
					lastName = jsonObject.getString("last_name");
				}
				// name
				name = TextHelper.fullName(firstName, lastName);
				// gender
				if (jsonObject.has("gender") && jsonObject.isNull("gender") == false) {
					gender = jsonObject.getString("gender");
				}
				// locale
				if (jsonObject.has("locale") && jsonObject.isNull("locale") == false) {
					locale = jsonObject.getString("locale");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
