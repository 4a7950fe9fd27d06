/*
 * Represents one map link entry of a page, with site, link, phone and map strings plus a
 * coordinate pair, and serves as a map cluster item through getPosition. The JSON constructor
 * strips carriage returns from each string it reads and builds mLatLng only when both coordinates
 * are non-empty. The Parcel path restores every field, including mLatLng, in the order
 * writeToParcel writes them. Equality and hashing depend on page alone.
 */
package com.taldaro.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkData implements ClusterItem, Parcelable {
    public String web;		// 사이트 정보
    public String lat;		// 위도
    public String lng;		// 경도
    public String link;		// 링크 정보
    public String tel;
    public String map;
    public int	page;		// 같은 페이지인지 비교하는 데 사용
    public LatLng mLatLng;

    public LinkData(JSONObject inObj, int page) {
        try {
            if (inObj.has("web")) {
                web = inObj.getString("web").replace("\r", "");
            }
            if (inObj.has("lat")) {
                lat = inObj.getString("lat").replace("\r", "");
            }
            if (inObj.has("lng")) {
                lng = inObj.getString("lng").replace("\r", "");
            }
            if (inObj.has("link")) {
                link = inObj.getString("link").replace("\r", "");
            }
            if (inObj.has("tel")) {
                tel = inObj.getString("tel").replace("\r", "");
            }
            if (inObj.has("map")) {
                map = inObj.getString("map").replace("\r", "");
            }
            // If any getString call above throws, control jumps to the catch and skips this line,
            // so page stays 0 and mLatLng stays null.
            this.page = page;
            // Example: lat "37.5" and lng "127.0" give LatLng(37.5, 127.0); if either is missing
            // or empty, mLatLng stays null and getPosition returns null.
            if(TextUtils.isEmpty(lat) == false && TextUtils.isEmpty(lng) == false) {
                mLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    private void readFromParcel(Parcel in) {
        web = in.readString();
        lat = in.readString();
        lng = in.readString();
        link = in.readString();
        tel = in.readString();
        map = in.readString();
        page = in.readInt();
        // LatLng goes through writeValue, so readValue needs a class loader that can resolve its
        // type; a null position reads back as null.
        mLatLng = (LatLng)in.readValue(LinkData.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof LinkData) {
            LinkData linkData = (LinkData) o;
            result = page == linkData.page;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return page;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(web);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(link);
        dest.writeString(tel);
        dest.writeString(map);
        dest.writeInt(page);
        dest.writeValue(mLatLng);
    }

    public LinkData(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<LinkData> CREATOR = new Parcelable.Creator<LinkData>() {
        public LinkData createFromParcel(Parcel in) {
            return new LinkData(in);
        }

        public LinkData[] newArray(int size) {
            return new LinkData[size];
        }
    };

}
