/*
 * Builds a custom map marker info window that shows a city and country title and a pluralized clip
 * count. The text comes from the CityLocation given to the constructor, not from the tapped
 * marker, so one instance describes one location.
 */
package com.taldaro.watch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.taldaro.model.CityLocation;
import com.taldaro.travalloon.R;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    private LayoutInflater inflater;
    private CityLocation item;

    public InfoWindowAdapter(Context context, CityLocation item) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.item = item;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoWindow(Marker marker) {
        // Info windows have no parent when they are built, hence the null root and the suppressed
        // lint warning.
        View infoWindow = inflater.inflate(R.layout.watch_info_window, null, false);
        TextView title = (TextView) infoWindow.findViewById(R.id.tv_info_window_title);
        TextView count = (TextView) infoWindow.findViewById(R.id.tv_info_window_count);
        title.setText(context.getString(R.string.watch_info_window_title, item.city_name, item.country_name));
        // item.count both picks the plural form and fills in the number, so 1 selects the singular
        // form and 5 the plural.
        count.setText(context.getResources().getQuantityString(R.plurals.watch_info_window_clip, item.count, item.count));
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always returns a view, and the map asks for contents only when it gets
        // null, so this null is never used.
        return null;
    }

}
