/*
 * A full-screen map for one video. It reads the video from the "video" intent extra, places a pin
 * at its coordinates once the map is ready, and animates the camera there. Tapping the pin
 * installs an info-window adapter built from the same video and opens its info window. Map setup
 * happens only when Play services are available.
 */
package com.taldaro.watch.detail;

import android.os.Bundle;

import androidx.core.view.ViewCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.model.Video;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.watch.detail.adapter.HavebeenInfoWindowAdapter;

public class WatchDetailMapActivity extends TraceCompatActivity implements OnMapReadyCallback
        , GoogleMap.OnMarkerClickListener {
    private static final float ZOOM_LEVEL = 8;

    private Video video;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    private CameraUpdate buildCameraUpdate( double lat, double lng ) {
        return CameraUpdateFactory.newCameraPosition( new CameraPosition.Builder()
                .target( new LatLng( lat, lng ) )
                .zoom( ZOOM_LEVEL )
                .bearing( 0 )
                .tilt( 0 )
                .build() );
    }

    private void addVideoMarker() {
        googleMap.addMarker( new MarkerOptions().position( new LatLng( video.lat, video.lng ) )
                .icon( BitmapDescriptorFactory.fromResource( R.drawable.watch_video_pin_off ) ) );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.watch_detail_map_activity );

        // Without Play services the map is not requested and the video is not read, so
        // `onMapReady` never runs.
        if (FcmRegistration.isPlayServicesAvailable( this )) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById( R.id.f_map );
            mapFragment.getMapAsync( this );

            if (getIntent() != null) {
                video = getIntent().getParcelableExtra( "video" );
            }

            // This transition name lets the map view take part in a shared-element transition
            // under "watch_detail_map".
            ViewCompat.setTransitionName( mapFragment.getView(), "watch_detail_map" );
        }
    }

    @Override
    public void onMapReady( GoogleMap googleMap ) {
        this.googleMap = googleMap;

        this.googleMap.setOnMarkerClickListener( this );
        // Reads `video.lat` and `video.lng`, so it relies on the "video" extra having been present
        // in the launching intent.
        googleMap.animateCamera( buildCameraUpdate( video.lat, video.lng ) );
        addVideoMarker();
    }

    @Override
    public boolean onMarkerClick( Marker marker ) {
        // The adapter is set before `showInfoWindow` so the window is drawn from this video's
        // data.
        googleMap.setInfoWindowAdapter( new HavebeenInfoWindowAdapter( this, video ) );

        marker.showInfoWindow();
        // Returning false keeps the map's default marker behaviour, which also centres the camera
        // on the marker.
        return false;
    }

    @Override
    public String getScreenName() {
        // A fixed screen name returned to the base activity.
        return "Watch-detail-map";
    }
}
