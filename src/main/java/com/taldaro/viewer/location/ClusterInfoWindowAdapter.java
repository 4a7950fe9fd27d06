/*
 * Supplies the text of a map info window, showing one title and how many further places share the
 * marker. A fresh view is inflated on each request. getInfoWindow returns null, so the map keeps
 * its default frame around these contents.
 */
package com.taldaro.viewer.location;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class ClusterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	private LayoutInflater inflater;
	private String title;
	private int count;

	public ClusterInfoWindowAdapter(Context context, String title, int count) {
		inflater = LayoutInflater.from(context);

		this.title = title;
		this.count = count;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoContents(Marker marker) {
		TextView infoWindow = (TextView) inflater.inflate(
				R.layout.viewer_location_info_window, null, false);

		if (count > 1) {
			// Example: title "Harbor" with count 3 gives "Harbor + 2 places".
			infoWindow.setText(String.format("%s + %d places", title, count - 1));
		} else {
			infoWindow.setText(title);
		}
		return infoWindow;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
}
