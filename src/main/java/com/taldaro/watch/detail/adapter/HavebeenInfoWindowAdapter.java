/*
 * Supplies the inner contents of a map marker's info window, filled with the country and city of
 * the video given at construction, so every marker shows the same text.
 */
package com.taldaro.watch.detail.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.taldaro.model.Video;
import com.taldaro.travalloon.R;

public class HavebeenInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private static final String FLAG_PATH_PREFIX = "currency/icon_flag_fine/";
    private Context context;
    private LayoutInflater inflater;
    private Video video;

    public HavebeenInfoWindowAdapter(Context context, Video video) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.video = video;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, and the map then asks getInfoContents for
        // the inner view.
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getInfoContents(Marker marker) {
        View view = inflater.inflate(R.layout.dashboard_havebeen_info_window, null, false);
        ImageView flag = view.findViewById(R.id.iv_havebeen_flag);
        TextView country = view.findViewById(R.id.tv_havebeen_country);
        TextView city = view.findViewById(R.id.tv_havebeen_dest);

        // With a video, the flag image is hidden and the names are set; without one, the layout's
        // inflated defaults are shown.
        if (video != null) {
            flag.setVisibility(View.GONE);
            country.setText(video.country_name);
            city.setText(video.city_name);
        }
        return view;
    }
}
