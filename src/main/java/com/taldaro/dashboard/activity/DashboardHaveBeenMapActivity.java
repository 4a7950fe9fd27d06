/*
 * Takes the visited cities and the counts from the launching intent. It writes the summary line,
 * then waits for the map. Once the map is ready, it adds one pin per city and moves the camera to
 * the trip's destination. The pins and the marker click share one scheme: each pin's snippet
 * stores its index in cities, and a click reads the index back to build that city's info window.
 */
package com.taldaro.dashboard.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.dashboard.adapter.MapInfoAdapter;
import com.taldaro.media.CameraUtils;
import com.taldaro.model.Destination;
import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * The have-been map in full screen: a pin for each visited city, its info window on tap, the
 * camera on the trip's destination.
 */
public class DashboardHaveBeenMapActivity extends TraceCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener {

    /**
     * Null when the intent carries no list; then no pins are added, so onMarkerClick never runs.
     */
    private ArrayList<Destination> cities;
    private GoogleMap map;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_havebeen_map);

        cities = (ArrayList<Destination>) getIntent().getSerializableExtra("havebeen_cities");
        // Both counts default to 0 when the extras are absent.
        int countries = getIntent().getIntExtra("country_count", 0);
        int dests = getIntent().getIntExtra("dest_count", 0);
        ((TextView) findViewById(R.id.tv_havebeen_map_inform)).setText(
                getString(R.string.dashboard_havebeen_map_inform, dests, countries));

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.f_havebeen_full_map);
        // Pins are added only in onMapReady, after the map has loaded.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (cities != null) {
            for (int i = 0; i < cities.size(); i++) {
                Destination city = cities.get(i);
                // The snippet holds the index into cities, for the info window.
                map.addMarker(new MarkerOptions().position(new LatLng(city.lat, city.lng))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dashboard_havebeen_pin))
                        .snippet(String.valueOf(i)));
            }
        }
        map.setOnMarkerClickListener(this);
        // Without a destination extra the camera stays where the map put it.
        PlaceLocation destination = getIntent().getParcelableExtra("destination");
        if (destination != null) {
            map.animateCamera(CameraUtils.getCameraPosition(destination.lat, destination.lng));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The snippet set in onMapReady maps the tapped pin back to its city.
        Destination city = cities.get(Integer.parseInt(marker.getSnippet()));
        // The adapter is swapped on every tap, before showInfoWindow, so the window renders the
        // tapped city.
        map.setInfoWindowAdapter(new MapInfoAdapter(getApplicationContext(), city));
        marker.showInfoWindow();
        // Returning false keeps the map's default tap behaviour.
        return false;
    }

    @Override
    public String getScreenName() {
        return "Go Have Been Map";
    }
}
