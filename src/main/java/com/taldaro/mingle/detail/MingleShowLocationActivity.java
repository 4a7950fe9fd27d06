/*
 * Shows a map centred on a coordinate passed in the intent, with a marker titled with the place's
 * name and address. onCreate checks that Google Play services are usable, creates the marker
 * options and asks for the map asynchronously. onMapReady then reads the extras, animates the
 * camera and places the marker. placeMarker needs both the marker from onCreate and the map from
 * onMapReady.
 */
package com.taldaro.mingle.detail;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;

import com.google.android.gms.common.GooglePlayServicesUtil;

public class MingleShowLocationActivity extends TraceCompatActivity implements OnMapReadyCallback {

  /**
   * 200 lies outside the valid latitude range (±90) and longitude range (±180), so it serves as
   * the default that signals a missing extra.
   */
  private static final int NO_COORDINATE = 200;

  private GoogleMap map;
  private MarkerOptions marker;

  private double latitude;
  private double longitude;

  private String locationName;
  private String locationAddress;

  @Override public String getScreenName() {
    return "Mingle-location";
  }

  private void placeMarker() {
    if (map != null && marker != null) {
      // The title is "name - address"; a missing string is formatted as "null".
      marker.title(String.format("%s - %s", locationName, locationAddress));
      marker.position(new LatLng(latitude, longitude));
      map.addMarker(marker);
    }
  }

  private boolean isPlayServicesAvailable() {
    // 0 is ConnectionResult.SUCCESS; any other status shows the update toast and closes the
    // screen.
    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
  }

  protected CameraUpdate buildCameraUpdate(double lat, double lng) {
    // Fixed framing: zoom 10.5, facing north, tilted 25 degrees.
    CameraPosition position = new CameraPosition.Builder().target(new LatLng(lat, lng))
        .zoom(10.5f)
        .bearing(0.0f)
        .tilt(25f)
        .build();
    return CameraUpdateFactory.newCameraPosition(position);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ask_show_location_activity);

    if (isPlayServicesAvailable()) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      SupportMapFragment mapFragment =
          (SupportMapFragment) fragmentManager.findFragmentById(R.id.location_map);
      mapFragment.getMapAsync(this);

      marker = new MarkerOptions();
    } else {
      Toast.makeText(this, R.string.update_google_play_service, Toast.LENGTH_LONG).show();
      finish();
    }
  }

  @Override public void onMapReady(GoogleMap googleMap) {
    if (googleMap != null) {
      map = googleMap;

      if (getIntent() != null) {
        latitude = getIntent().getDoubleExtra("lat", NO_COORDINATE);
        longitude = getIntent().getDoubleExtra("lng", NO_COORDINATE);
        locationName = getIntent().getStringExtra("location_name");
        locationAddress = getIntent().getStringExtra("location_address");

        // If either coordinate is missing, the screen closes without moving the camera or placing
        // a marker.
        if (latitude == NO_COORDINATE || longitude == NO_COORDINATE) {
          finish();
          return;
        }

        map.animateCamera(buildCameraUpdate(latitude, longitude));
        placeMarker();
      } else {
        finish();
      }
    }
  }
}
