/*
 * Builds the text of a Google Maps marker info window from a title and place count fixed at
 * construction, so every marker using one instance shows the same text.
 */
package com.taldaro.vallooncard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.taldaro.travalloon.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

  private LayoutInflater inflater;
  private String title;
  private int count;

  public MapInfoWindowAdapter(Context context, String title, int count) {
    this.inflater = LayoutInflater.from(context);
    this.title = title;
    this.count = count;
  }

  @SuppressLint("InflateParams")
  @Override
  public View getInfoContents(Marker marker) {

    TextView root = (TextView) inflater.inflate(R.layout.vallooncard_map_info_window, null, false);

    // With count 3 the text reads "title + 2 places". A count of 1 or less shows the title alone.
    if (count > 1) {
      root.setText(String.format("%s + %d places", title, count - 1));
    } else {
      root.setText(title);
    }

    return root;
  }

  @Override
  public View getInfoWindow(Marker marker) {
    // Returning null keeps the default window frame, and getInfoContents supplies what goes inside
    // it.
    return null;
  }
}
