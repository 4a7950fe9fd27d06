/*
 * Holds one place autocomplete prediction, parsed from JSON or rebuilt from a parcel. Equality and
 * hashing both go by place_id; two null ids count as equal and hash to 0.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry for a place auto-complete prediction.
 */
public class PlacePrediction implements Parcelable {
    public String place_id = null;
    public String description = null;
    public String name = null;

    /**
     * All three fields stay null, so predictions built this way all equal each other.
     */
    public PlacePrediction() {
        // Do nothing
    }

    public PlacePrediction(Parcel src) {
        this.readFromParcel(src);
    }

    /**
     * Reads place_id, description and name in the order writeToParcel writes them.
     */
    private void readFromParcel(Parcel src) {
        this.place_id = src.readString();
        this.description = src.readString();
        this.name = src.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof PlacePrediction) {
            PlacePrediction another = (PlacePrediction) o;
            return this.place_id == null ? another.place_id == null : this.place_id.equals(another.place_id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return place_id == null ? 0 : place_id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(place_id);
        dest.writeString(description);
        dest.writeString(name);
    }

    /**
     * Keys are checked only for presence. With terms [{"value":"Paris"},{"value":"France"}], name
     * becomes "Paris". An empty terms array leaves name null, and a first term without value
     * throws, is caught below, and also leaves name null.
     */
    public PlacePrediction(JSONObject object) {
        try {
            if (object.has("place_id")) {
                this.place_id = object.getString("place_id");
            }

            if (object.has("description")) {
                this.description = object.getString("description");
            }

            // The name is the value of the first term
            if (object.has("terms")) {
                JSONArray jTerms = object.getJSONArray("terms");
                if (jTerms != null && jTerms.length() > 0) {
                    this.name = jTerms.getJSONObject(0).getString("value");
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lets Android rebuild predictions, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<PlacePrediction> CREATOR = new Parcelable.Creator<PlacePrediction>() {
        public PlacePrediction createFromParcel(Parcel in) {
            return new PlacePrediction(in);
        }

        public PlacePrediction[] newArray(int size) {
            return new PlacePrediction[size];
        }
    };
}
