/*
 * Describes a country or city through its address, country code and name, city name and
 * coordinates. It is filled from a JSON result with geometry, address_components and
 * formatted_address, from a DestinationInfo, or from a parcel. In the JSON case, the order of the
 * address components decides the city name.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a location details for a geographical location (country or city).
 */
public class PlaceLocation implements Parcelable  {
    public String address = null;
    public String countryCode = null;
    public String countryName = null;
    public String cityName = null;

    public double lng = -1F;
    public double lat = -1F;

    public PlaceLocation () {
    }

    public PlaceLocation(Parcel src) {
        this.readFromParcel(src);
    }

    /**
     * lng is read before lat, matching writeToParcel; changing one side without the other would
     * swap the coordinates.
     */
    private void readFromParcel(Parcel src) {
        this.address = src.readString();
        this.countryCode = src.readString();
        this.countryName = src.readString();
        this.cityName = src.readString();

        this.lng = src.readDouble();
        this.lat = src.readDouble();
    }

    /**
     * True only when both country names and both city names match. A null name on loc gives false
     * even if this object's name is also null.
     */
    public boolean equals(PlaceLocation loc) {
        if (loc != null) {
            if (loc.countryName != null && loc.countryName.equals(countryName)) {
                if (loc.cityName != null && loc.cityName.equals(cityName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public LatLng getLatLng() {
        return new LatLng(this.lat, this.lng);
    }

    /**
     * True when the country name is non-empty and equals the city name ignoring case, for example
     * "Singapore" and "singapore".
     */
    public boolean isCountry() {
        return !TextUtils.isEmpty(countryName) && countryName.equalsIgnoreCase(cityName);
    }

    public boolean hasCountry() {
        return !TextUtils.isEmpty(countryCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.countryCode);
        dest.writeString(this.countryName);
        dest.writeString(this.cityName);

        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
    }

    public static final Parcelable.Creator<PlaceLocation> CREATOR = new Parcelable.Creator<PlaceLocation>() {
        public PlaceLocation createFromParcel(Parcel in) {
            return new PlaceLocation(in);
        }

        public PlaceLocation[] newArray(int size) {
            return new PlaceLocation[size];
        }
    };

    public PlaceLocation(JSONObject obj) {
        if (obj != null) {
            try {
                // getJSONObject and getJSONArray throw when the key is missing. A result without
                // geometry or address_components therefore skips all parsing, leaving the
                // coordinates at -1 and every string null.
                JSONObject jGeometry = obj.getJSONObject("geometry");
                JSONArray jAddressComponents = obj.getJSONArray("address_components");

                // Geometry
                if (jGeometry != null && jGeometry.getJSONObject("location") != null) {
                    JSONObject jLocation = jGeometry.getJSONObject("location");
                    this.lng = jLocation.getDouble("lng");
                    this.lat = jLocation.getDouble("lat");
                }

                // Address Components
                if (jAddressComponents != null && jAddressComponents.length() > 0) {
                    int totalComponent = jAddressComponents.length();
                    for (int j = 0; j < totalComponent; j++) {
                        JSONObject jAddressComponent = jAddressComponents.getJSONObject(j);
                        JSONArray jAddressComponentTypes = jAddressComponent.getJSONArray("types");

                        boolean isCountry = false;
                        boolean isLocality = false;
                        int totalTypes = jAddressComponentTypes.length();
                        // isCountry and isLocality are reset for each type, and the loop stops at
                        // the first type that is country or locality. After the loop they reflect
                        // only that type, or the last one checked.
                        for (int k = 0; k < totalTypes; k++) {
                            String type = jAddressComponentTypes.getString(k);
                            isCountry = "country".equals(type);
                            isLocality = "locality".equals(type);

                            if (isCountry) {
                                this.countryCode = jAddressComponent.getString("short_name");
                                this.countryName = jAddressComponent.getString("long_name");
                                break;
                            } else if (isLocality) {
                                this.cityName = jAddressComponent.getString("long_name");
                                break;
                            }
                        }

                        // If locality is not being set and cityname is not yet set, use the country
                        if (TextUtils.isEmpty(this.cityName)) {
                            this.cityName = this.countryName;
                        }

                        // The first entry of address components sets the city name unless it is a country
                        if (j == 0 && !isCountry) {
                            this.cityName = jAddressComponent.getString("long_name");
                        }
                    }
                }

                // formatted_address is read last, so any earlier exception leaves address null.
                this.address = obj.getString("formatted_address");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a location from a {@link com.taldaro.model.DestinationInfo}.
     */
    public PlaceLocation(DestinationInfo source) {
        // A null source leaves every field at its default.
        if (source != null) {
            this.countryCode = source.country_code;
            this.countryName = source.country_name;
            this.cityName = source.dest_name;

            // Format the latitude and longitude
            try {
                // An empty string becomes 0. An unparsable longitude throws before lat is set,
                // leaving both at -1, while a bad latitude leaves only lat at -1.
                this.lng = (TextUtils.isEmpty(source.longitude)) ? 0F : Double.parseDouble(source.longitude);
                this.lat = (TextUtils.isEmpty(source.latitude)) ? 0F : Double.parseDouble(source.latitude);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }
}
