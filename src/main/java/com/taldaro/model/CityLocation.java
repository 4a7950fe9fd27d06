/*
 * Represents a city with its country, coordinates and a count, parsed from a JSON object with
 * short keys and usable as a map cluster item. Both the JSON and Parcel constructors build mLatLng
 * from lat and lng, and getPosition returns it to the clustering library. The parcel holds every
 * field except mLatLng, which is rebuilt after reading.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * location
 *
 */
public class CityLocation implements com.google.maps.android.clustering.ClusterItem, Parcelable {

    public int country_id;
    public String country_name;
    public int city_id;
    public String city_name;
    public double lat;
    public double lng;
    public int count;

    /**
     * Derived from lat and lng once at construction; it is not updated if those public fields
     * change later.
     */
    public LatLng mLatLng;

    public CityLocation(JSONObject json) {
        try {
            if(json.has("cr") && !json.isNull("cr")) {
                this.country_id = json.getInt("cr");
            }
            if(json.has("crn") && !json.isNull("crn")) {
                this.country_name = json.getString("crn");
            }
            if(json.has("ct") && !json.isNull("ct")) {
                this.city_id = json.getInt("ct");
            }
            if(json.has("ctn") && !json.isNull("ctn")) {
                this.city_name = json.getString("ctn");
            }
            if(json.has("lt") && !json.isNull("lt")) {
                this.lat = json.getDouble("lt");
            }
            if(json.has("lg") && !json.isNull("lg")) {
                this.lng = json.getDouble("lg");
            }
            if(json.has("c") && !json.isNull("c")) {
                this.count = json.getInt("c");
            }
            // Built after all keys are read, so missing coordinates give 0.0; for example, no "lt"
            // and "lg" yields LatLng(0, 0). If a JSONException occurs earlier, this line is
            // skipped and mLatLng stays null.
            mLatLng = new LatLng(lat, lng);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** parcelable part here */
    public int describeContents(){
        return 0;
    }

    /**
     * Field order and types must match writeToParcel: int, string, int, string, double, double,
     * int.
     */
    private void readFromParcel(Parcel source){
        country_id=source.readInt();
        country_name=source.readString();
        city_id=source.readInt();
        city_name=source.readString();
        lat=source.readDouble();
        lng=source.readDouble();
        count=source.readInt();
    }

    /** save object in parcel */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(country_id);
        dest.writeString(country_name);
        dest.writeInt(city_id);
        dest.writeString(city_name);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(count);
    }
    /** called transfer from parcel data to object */
    public static final android.os.Parcelable.Creator<CityLocation> CREATOR = new android.os.Parcelable.Creator<CityLocation>(){
        public CityLocation createFromParcel(Parcel source) {
            return new CityLocation(source);
        }

        public CityLocation[] newArray(int size) {
            return new CityLocation[size];
        }
    };
    /** reset read data from parcel to object */
    public CityLocation(Parcel source){
        readFromParcel(source);
        mLatLng = new LatLng(lat, lng);
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }
}
