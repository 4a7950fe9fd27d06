/*
 * Models a destination parsed from JSON that can also pass between Android components as a
 * Parcelable. The JSON constructor copies each key it finds. The parcel constructor and
 * writeToParcel move the same eleven fields in the same order, so a round trip gives back an equal
 * copy. Equality and hashing go by id alone.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Destination implements Parcelable {
    public int id;
    public String type;
    public String dest_code;
    public String dest_name;
    public String country_code;
    public String country_name;

    /**
     * lat and lng start at 200, outside any valid latitude or longitude, and keep that value when
     * the JSON has no coordinate, so a missing position can be told apart from a real one.
     */
    public double lat = 200F;
    public double lng = 200F;

    public int havebeen_count;
    public int ihavebeen;
    public String img_url;

    public Destination(JSONObject object) {
        try {
            // Unlike the other keys, id is checked only for presence, not for JSON null.
            if (object.has("id")) {
                this.id = object.getInt("id");
            }

            if (object.has("type") && !object.isNull("type")) {
                type = object.getString("type");
            }

            if (object.has("dest_code") && !object.isNull("dest_code")) {
                dest_code = object.getString("dest_code");
            }

            if (object.has("dest_name") && !object.isNull("dest_name")) {
                dest_name = object.getString("dest_name");
            }

            if (object.has("country_code") && !object.isNull("country_code")) {
                country_code = object.getString("country_code");
            }

            if (object.has("country_name") && !object.isNull("country_name")) {
                country_name = object.getString("country_name");
            }

            if (object.has("lat") && !object.isNull("lat")) {
                lat = object.getDouble("lat");
            }

            if (object.has("lng") && !object.isNull("lng")) {
                lng = object.getDouble("lng");
            }

            if (object.has("havebeen_count") && !object.isNull("havebeen_count")) {
                havebeen_count = object.getInt("havebeen_count");
            }

            if (object.has("ihavebeen") && !object.isNull("ihavebeen")) {
                ihavebeen = object.getInt("ihavebeen");
            }

            if (object.has("img_url") && !object.isNull("img_url")) {
                img_url = object.getString("img_url");
            }

        } catch (JSONException ex) {
            // A JSONException from a wrong-typed value is printed and swallowed; fields read
            // earlier keep their values and later ones stay at their defaults.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Destination) {
            Destination another = (Destination) o;
            return this.id == another.id;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.id;
    }


    public Destination(Parcel src) {
        this.readFromParcel(src);
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, five strings, lat and lng, two
     * ints, then img_url. Any change to one method must be mirrored in the other, or every later
     * field is read from the wrong position.
     */
    private void readFromParcel(Parcel src) {
        this.id = src.readInt();
        this.type = src.readString();
        this.dest_code = src.readString();
        this.dest_name = src.readString();
        this.country_code = src.readString();
        this.country_name = src.readString();

        lat = src.readDouble();
        lng = src.readDouble();

        this.havebeen_count = src.readInt();
        this.ihavebeen = src.readInt();
        this.img_url = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.type);
        dest.writeString(this.dest_code);
        dest.writeString(this.dest_name);
        dest.writeString(this.country_code);
        dest.writeString(this.country_name);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(this.havebeen_count);
        dest.writeInt(this.ihavebeen);
        dest.writeString(this.img_url);
    }

    /**
     * Android uses this to rebuild Destination objects, and arrays of them, from a parcel through
     * the parcel constructor.
     */
    public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>() {
        public Destination createFromParcel(Parcel in) {
            return new Destination(in);
        }

        public Destination[] newArray(int size) {
            return new Destination[size];
        }
    };
}
