/*
 * Supplies the body of a Google Maps marker info window for one destination fixed at construction.
 * getInfoWindow returns null, so the map keeps its default frame and uses getInfoContents for the
 * inner view. That view shows a flag, the country and the destination name. Every marker shows the
 * same destination, whichever one was tapped.
 */
package com.taldaro.dashboard.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.taldaro.cache.AssetLoader;
import com.taldaro.model.Destination;
import com.taldaro.travalloon.R;

public class MapInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private final static String FLAG_PATH_PREFIX = "currency/icon_flag_fine/";
    private Context context;
    private LayoutInflater inflater;
    private Destination destination;

    public MapInfoAdapter(Context context, Destination destination) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.destination = destination;
    }

    public Drawable getCountryFlag(String flag) {
        // For example, "abc" gives "currency/icon_flag_fine/icon_abc.png".
        String path = String.format("%sicon_%s.png", FLAG_PATH_PREFIX, flag);
        return AssetLoader.getDrawable(context, path);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        // A null root is used because the map takes the returned view directly; the lint warning
        // is suppressed for that reason.
        View wrapper = inflater.inflate(R.layout.dashboard_havebeen_info_window, null, false);

        ImageView flag = (ImageView) wrapper.findViewById(R.id.iv_havebeen_flag);
        TextView country = (TextView) wrapper.findViewById(R.id.tv_havebeen_country);
        TextView dest = (TextView) wrapper.findViewById(R.id.tv_havebeen_dest);

        // With no destination, the inflated layout is returned unfilled.
        if (destination != null) {
            flag.setImageDrawable(getCountryFlag(destination.country_code));
            country.setText(destination.country_name);
            dest.setText(destination.dest_name);
        }

        return wrapper;
    }
}
