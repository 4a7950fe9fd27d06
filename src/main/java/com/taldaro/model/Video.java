/*
 * Holds one video's metadata, location, tags, provider, and like and bookmark data, built from a
 * JSON object or a Parcel and written back to a Parcel. As a ClusterItem it supplies a map
 * position, mLatLng, which both constructors build from lat and lng after the other fields are
 * read. That position is not itself parceled but is rebuilt on reading. The lists start empty at
 * declaration and are only appended to, so they are non-null on both paths. Equality and hashing
 * rely on id alone.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video implements ClusterItem, Parcelable {

    public int    is_Featured;
    public int    is_Unesco;
    public int    country_id;
    public int    city_id;
    public String video_thumbnail_url;
    public int like_count;
    public int views;
    public int id;
    public String title;
    public int count;
    public String video_uid;
    public String production_date;
    public String production_director;
    /**
     * Created here so that both constructors can append into it. Field initializers run before the
     * constructor body, so readList finds an empty list.
     */
    public ArrayList<Tag> videoTags = new ArrayList<>();
    public VideoProviderProfile videoProvider;
    public ArrayList<Integer> like_users = new ArrayList<>();
    public int bookmark_count;
    public String comments;
    public ArrayList<Integer> bookmark_users = new ArrayList<>();
    public String country_name;
    public String city_name;
    public String type;
    public String video_duration;
    public double lng;
    public double lat;
    public String video_url;
    public int episode_no;

    /**
     * Derived from lat and lng rather than stored separately. It is null only when the JSON
     * constructor threw before building it.
     */
    public LatLng mLatLng;

    /**
     * Instantiates a new Video.
     */
    public Video(JSONObject jsonObject) {
        // A wrong-typed value makes a getter throw. The catch prints it and skips everything
        // after, including mLatLng, leaving a partly filled Video.
        try {

            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                this.id = jsonObject.getInt("id");
            }
            if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                this.title = jsonObject.getString("title");
            }

            if (jsonObject.has("video_uid") && !jsonObject.isNull("video_uid")) {
                this.video_uid = jsonObject.getString("video_uid");
            }
            if (jsonObject.has("video_url") && !jsonObject.isNull("video_url")) {
                this.video_url = jsonObject.getString("video_url");
            }
            if (jsonObject.has("video_thumbnail_url") && !jsonObject.isNull("video_thumbnail_url")) {
                this.video_thumbnail_url = jsonObject.getString("video_thumbnail_url");
            }
            if (jsonObject.has("video_duration") && !jsonObject.isNull("video_duration")) {
                this.video_duration = jsonObject.getString("video_duration");
            }
            if (jsonObject.has("country_id") && !jsonObject.isNull("country_id")) {
                this.country_id = jsonObject.getInt("country_id");
            }
            if (jsonObject.has("country_name") && !jsonObject.isNull("country_name")) {
                this.country_name = jsonObject.getString("country_name");
            }
            if (jsonObject.has("city_id") && !jsonObject.isNull("city_id")) {
                this.city_id = jsonObject.getInt("city_id");
            }
            if (jsonObject.has("city_name") && !jsonObject.isNull("city_name")) {
                this.city_name = jsonObject.getString("city_name");
            }
            if (jsonObject.has("lat") && !jsonObject.isNull("lat")) {
                this.lat = jsonObject.getDouble("lat");
            }
            if (jsonObject.has("lng") && !jsonObject.isNull("lng")) {
                this.lng = jsonObject.getDouble("lng");
            }
            if (jsonObject.has("production_date") && !jsonObject.isNull("production_date")) {
                this.production_date = jsonObject.getString("production_date");
            }
            if (jsonObject.has("production_director") && !jsonObject.isNull("production_director")) {
                this.production_director = jsonObject.getString("production_director");
            }
            if (jsonObject.has("is_Featured") && !jsonObject.isNull("is_Featured")) {
                this.is_Featured = jsonObject.getInt("is_Featured");
            }
            if (jsonObject.has("is_Unesco") && !jsonObject.isNull("is_Unesco")) {
                this.is_Unesco = jsonObject.getInt("is_Unesco");
            }
            if (jsonObject.has("count") && !jsonObject.isNull("count")) {
                this.count = jsonObject.getInt("count");
            }

            // Each tag element must be a JSON object and is handed to the Tag JSON constructor. A
            // non-object element throws and ends parsing here.
            if (jsonObject.has("tags") && !jsonObject.isNull("tags")) {
                JSONArray jsonArray = jsonObject.getJSONArray("tags");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        videoTags.add(new Tag(jsonArray.getJSONObject(i)));
                    }
                }
            }
            // The provider stays null when the key is absent or JSON null.
            if (jsonObject.has("video_provider") && !jsonObject.isNull("video_provider")) {
                videoProvider = new VideoProviderProfile(jsonObject.getJSONObject("video_provider"));
            }
            if (jsonObject.has("like_count") && !jsonObject.isNull("like_count")) {
                this.like_count = jsonObject.getInt("like_count");
            }
            // Each entry must be an integer; a non-numeric entry throws and stops the parsing of
            // every later field. like_count is read separately and is not derived from this list's
            // size.
            if (jsonObject.has("like_users") && !jsonObject.isNull("like_users")) {
                JSONArray jsonArray = jsonObject.getJSONArray("like_users");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        like_users.add(jsonArray.getInt(i));
                    }
                }
            }
            if (jsonObject.has("bookmark_count") && !jsonObject.isNull("bookmark_count")) {
                this.bookmark_count = jsonObject.getInt("bookmark_count");
            }
            if (jsonObject.has("bookmark_users") && !jsonObject.isNull("bookmark_users")) {
                JSONArray jsonArray = jsonObject.getJSONArray("bookmark_users");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        bookmark_users.add(jsonArray.getInt(i));
                    }
                }
            }

            if (jsonObject.has("views") && !jsonObject.isNull("views")) {
                this.views = jsonObject.getInt("views");
            }
            // Runs after "id" was read, so when both keys exist, "video_id" wins: {"id": 5,
            // "video_id": 9} gives id 9. Records whose key is video_id therefore still get an id,
            // which equals and hashCode depend on.
            if (jsonObject.has("video_id") && !jsonObject.isNull("video_id")) {
                this.id = jsonObject.getInt("video_id");
            }
            if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                this.type = jsonObject.getString("type");
            }
            if (jsonObject.has("comments") && !jsonObject.isNull("comments")) {
                this.comments = jsonObject.getString("comments");
            }
            // Missing coordinates stay 0.0, so such an item is placed at 0,0. LatLng clamps
            // latitude to the range -90 to 90 and wraps longitude into -180 to 180, so
            // out-of-range values are moved rather than rejected.
            mLatLng = new LatLng(lat, lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Instantiates a new Video.
     *
     * @param parcel the parcel
     */
    public Video(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Reads each value in the same order writeToParcel writes it. The parcel holds no keys, so a
     * change on one side but not the other shifts later values into the wrong fields.
     */
    private void readFromParcel(Parcel parcel) {
        id = parcel.readInt();
        title = parcel.readString();
        video_uid = parcel.readString();
        video_url = parcel.readString();
        video_thumbnail_url = parcel.readString();
        video_duration = parcel.readString();
        country_id = parcel.readInt();
        country_name = parcel.readString();
        city_id = parcel.readInt();
        city_name = parcel.readString();
        lat = parcel.readDouble();
        lng = parcel.readDouble();
        production_date = parcel.readString();
        production_director = parcel.readString();
        episode_no = parcel.readInt();
        is_Featured = parcel.readInt();
        is_Unesco = parcel.readInt();
        count = parcel.readInt();
        // writeList stores each element through writeValue, so readList needs a class loader to
        // rebuild the elements. The Integer lists for likes and bookmarks use the same mechanism.
        parcel.readList(videoTags, Video.class.getClassLoader());
        // readValue gives back whatever writeValue stored, including null when no provider was
        // set.
        videoProvider = (VideoProviderProfile) parcel.readValue(Video.class.getClassLoader());
        like_count = parcel.readInt();
        parcel.readList(like_users,Video.class.getClassLoader());
        bookmark_count = parcel.readInt();
        parcel.readList(bookmark_users,Video.class.getClassLoader());
        views = parcel.readInt();
        type = parcel.readString();
        comments = parcel.readString();
        // mLatLng is not written to the parcel, so it is rebuilt here from the coordinates just
        // read.
        mLatLng = new LatLng(lat, lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(video_uid);
        parcel.writeString(video_url);
        parcel.writeString(video_thumbnail_url);
        parcel.writeString(video_duration);
        parcel.writeInt(country_id);
        parcel.writeString(country_name);
        parcel.writeInt(city_id);
        parcel.writeString(city_name);
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
        parcel.writeString(production_date);
        parcel.writeString(production_director);
        parcel.writeInt(episode_no);
        parcel.writeInt(is_Featured);
        parcel.writeInt(is_Unesco);
        parcel.writeInt(count);
        parcel.writeList(videoTags);
        // writeValue accepts null and tags the value with its kind, which is why the reading side
        // can cast the result of readValue.
        parcel.writeValue(videoProvider);
        parcel.writeInt(like_count);
        parcel.writeList(like_users);
        parcel.writeInt(bookmark_count);
        parcel.writeList(bookmark_users);
        parcel.writeInt(views);
        parcel.writeString(type);
        parcel.writeString(comments);
    }


    /**
     * The Constant CREATOR.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        // Used by Android, and by Playlist's readTypedList, to rebuild Video objects from a
        // parcel.
        public Video createFromParcel(Parcel parcel) {
            return new Video(parcel);
        }

        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    @Override
    public boolean equals(Object object) {
        boolean obj = false;
        if (object != null && object instanceof Video) {
            Video video = (Video) object;
            // Only id is compared, after any video_id override, and hashCode returns it. Two
            // videos with no id in their JSON therefore both hold 0 and are equal.
            if (id == video.id) {
                obj = true;
            }
        }
        return obj;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }


}
