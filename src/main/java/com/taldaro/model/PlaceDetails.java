/*
 * Parses a place's id, name, address and coordinates from a place-details JSON object and carries
 * them between components as a Parcelable. The five fields are written and read in the same order,
 * so a parcel round trip returns the same values.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the details for a selected place.
 */
public class PlaceDetails implements Parcelable {
    public String place_id = null;
    public String name = null;
    public String address = null;

    /**
     * 200 lies outside valid latitude and longitude, and stays when no location is parsed.
     */
    public double lat = 200F;
    public double lng = 200F;

    public PlaceDetails() {
        // Do nothing
    }

    public PlaceDetails(JSONObject object) {
        try {

            if (object.has("place_id")) {
                this.place_id = object.getString("place_id");
            }

            if (object.has("name")) {
                this.name = object.getString("name");
            }

            if (object.has("formatted_address")) {
                this.address = object.getString("formatted_address");
            }

            // Only geometry is checked with has. A geometry without location, or a location
            // without lat or lng, throws JSONException, caught below. If lat is read but lng is
            // missing, lat keeps its parsed value and lng stays 200.
            if (object.has("geometry")) {
                JSONObject jGeometry = object.getJSONObject("geometry");

                if (jGeometry != null && jGeometry.getJSONObject("location") != null) {
                    JSONObject jLocation = jGeometry.getJSONObject("location");
                    this.lat = jLocation.getDouble("lat");
                    this.lng = jLocation.getDouble("lng");
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public PlaceDetails(Parcel src) {
        this.readFromParcel(src);
    }

    private void readFromParcel(Parcel src) {
        this.place_id = src.readString();
        this.name = src.readString();
        this.address = src.readString();

        this.lat = src.readDouble();
        this.lng = src.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(place_id);
        dest.writeString(name);
        dest.writeString(address);

        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    /**
     * Builds a new LatLng from the current fields, including the 200 defaults if nothing was
     * parsed.
     */
    public LatLng getLocation() {
        return new LatLng(lat, lng);
    }

    public static final Parcelable.Creator<PlaceDetails> CREATOR = new Parcelable.Creator<PlaceDetails>() {
        public PlaceDetails createFromParcel(Parcel in) {
            return new PlaceDetails(in);
        }

        public PlaceDetails[] newArray(int size) {
            return new PlaceDetails[size];
        }
    };
}
