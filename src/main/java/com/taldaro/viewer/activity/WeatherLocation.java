/*
 * Lets the user pick a weather location on a Google map, either by long-pressing a point or
 * through the inherited provider lookup and search. The location and address live in the
 * AbsLocationActivity base class. Each resolved point is drawn by onLocationResolved, which needs
 * the map. For that reason, location requests and click listeners are wired only after onMapReady
 * has stored the map.
 */
package com.taldaro.viewer.activity;


import com.taldaro.travalloon.R;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.event.EventBus;
import com.taldaro.place.AbsLocationActivity;
import com.taldaro.viewer.events.LocationEvent;

/**
 * Map screen for picking the weather location. Confirming posts a LocationChange and closes
 * the screen.
 */
public class WeatherLocation extends AbsLocationActivity implements OnMapReadyCallback, View.OnClickListener {

    private Button confirmButton;
    private TextView locationNameText;
    private GoogleMap googleMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.location_activity);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.weather_location);
        // The map arrives asynchronously in onMapReady; googleMap stays null until then.
        mapFragment.getMapAsync(this);

        locationNameText = (TextView)findViewById(R.id.tv_location_name);
        confirmButton = (Button)findViewById(R.id.btn_location_set);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press stores the point and its reverse-geocoded address in the base class
                // before redrawing, so onLocationResolved reads the new values.
                setLatLng(latLng);
                setAddress(reverseGeocode(latLng.latitude, latLng.longitude));
                onLocationResolved();
            }
        });

        requestLocationFromProviders();

        locationNameText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onLocationResolved() {
        LatLng latLng = getLatLng();
        // Clears the previous marker so only the latest location is shown, then marks it with its
        // address as title and enables confirming.
        googleMap.clear();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(getAddress());

        googleMap.addMarker(markerOptions);

        locationNameText.setText(getAddress());
        confirmButton.setEnabled(true);

        googleMap.animateCamera(buildCameraUpdate());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_location_name) {
            // Tapping the location name opens the inherited location search.
            showLocationSearch();
        } else if (id == R.id.btn_location_set) {
            LatLng location = getLatLng();
            // With an empty address nothing is posted and the screen stays open, showing the
            // weather_location_search prompt.
            if (getAddress().length() != 0) {
                EventBus.post(new LocationEvent.LocationChange(getAddress(), location.latitude, location.longitude));
                finish();
            }
            else {
                Toast.makeText(this, getString(R.string.weather_location_search), Toast.LENGTH_LONG).show();
            }
        }
    }
}
