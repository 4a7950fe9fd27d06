/*
 * Holds one place from a location bookmark (page, title and coordinates) in the form the map
 * clustering library needs. It can be written to a Parcel and rebuilt from one. writeToParcel and
 * readFromParcel must keep the same field order: title, page, latitude, longitude, then the
 * LatLng.
 */
package com.taldaro.viewer.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.taldaro.viewer.info.LocationBookmark;

public class PlaceItem implements com.google.maps.android.clustering.ClusterItem, Parcelable {
	/** Parcelable methods **/
	public static final Parcelable.Creator<PlaceItem> CREATOR = new Parcelable.Creator<PlaceItem>() {

		public PlaceItem createFromParcel(Parcel source) {
			return new PlaceItem(source);
		}

		public PlaceItem[] newArray(int size) {
			return new PlaceItem[size];
		}
	};

	public int page;
	public String title;
	public double lat;
	public double lng;

	/**
	 * Position returned to the clustering library. It is null when built from a null bookmark, and
	 * all other fields then stay at their defaults.
	 */
	public LatLng mLatLng;

	public PlaceItem(LocationBookmark bookmark) {
		if (bookmark != null) {
			title = bookmark.title;
			page = bookmark.page;
			lat = bookmark.latitude;
			lng = bookmark.longitude;

			mLatLng = new LatLng(lat, lng);
		}
	}

	private void readFromParcel(Parcel in) {
		title = in.readString();
		page = in.readInt();
		lat = in.readDouble();
		lng = in.readDouble();
		// The LatLng is read as a generic value, so a class loader is passed to resolve its type.
		mLatLng = (LatLng) in.readValue(PlaceItem.class.getClassLoader());
	}

	public LatLng getPosition() {
		return mLatLng;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(page);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeValue(mLatLng);
	}

	public PlaceItem(Parcel source) {
		readFromParcel(source);
	}
}
