/*
 * Builds Google Maps camera updates that center on a point with no rotation and no tilt.
 */
package com.taldaro.media;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUtils {

    /** A flat, north-facing camera over the point. */
    public static CameraUpdate getCameraPosition(double lat, double lng) {
        return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .bearing(0).tilt(0).build());
    }

    /**
     * Same as above with the zoom level set too; the two-argument form leaves zoom unset.
     */
    public static CameraUpdate getCameraPosition(double lat, double lng, float zoom) {
        return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lng))
                .zoom(zoom).bearing(0).tilt(0).build());
    }
}
