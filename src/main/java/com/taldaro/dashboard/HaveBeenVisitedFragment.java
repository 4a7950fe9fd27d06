/*
 * Base class for the visited-places dashboard card. It opens the map, add, share or guide screens
 * only when the device is online, and shows a toast otherwise. onCreate captures the activity as
 * context, and every launch method relies on it. Subclasses implement onHaveBeenDataReady to
 * receive the visited destinations and counts. buildCameraPosition makes a flat, north-up camera
 * for a point.
 */
package com.taldaro.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.taldaro.dashboard.activity.DashboardHaveBeenAddActivity;
import com.taldaro.dashboard.activity.DashboardHaveBeenGuideActivity;
import com.taldaro.dashboard.activity.DashboardHaveBeenMapActivity;
import com.taldaro.dashboard.activity.DashboardHaveBeenShareActivity;
import com.taldaro.model.Destination;
import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class HaveBeenVisitedFragment extends Fragment {

    /**
     * Every camera built by buildCameraPosition uses this zoom.
     */
    private static final float MAX_ZOOM = 12.0f;

    private Context context;

    /**
     * The destination list, the chosen place and both counts travel as extras to the map screen.
     */
    protected void openHaveBeenMap(ArrayList<Destination> result,
            PlaceLocation data, int numCountries, int destCount) {
        if (NetworkUtils.isConnected(context)) {
            Intent map = new Intent(context, DashboardHaveBeenMapActivity.class);
            map.putExtra("havebeen_cities", result);
            map.putExtra("destination", data);
            map.putExtra("country_count", numCountries);
            map.putExtra("dest_count", destCount);
            startActivity(map);
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void onHaveBeenDataReady(
            ArrayList<Destination> results, int countryCount, int destCount);

    /**
     * Only the current destination count is passed to the add screen.
     */
    protected void openHaveBeenAdd(int destCount) {
        if (NetworkUtils.isConnected(context)) {
            Intent add = new Intent(context, DashboardHaveBeenAddActivity.class);
            add.putExtra("dest_count", destCount);
            startActivity(add);
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A count above zero opens sharing. Zero or a negative count opens the guide screen instead.
     */
    protected void openHaveBeenShareOrGuide(int destCount) {
        if (NetworkUtils.isConnected(context)) {
            if (destCount > 0) {
                Intent intent = new Intent(context, DashboardHaveBeenShareActivity.class);
                startActivity(intent);
            } else {
                Intent guide = new Intent(context, DashboardHaveBeenGuideActivity.class);
                startActivity(guide);
            }
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Bearing 0 keeps north up, and tilt 0 looks straight down at the target.
     */
    protected CameraUpdate buildCameraPosition(double lat, double lon) {
        return CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(lat, lon))
                .zoom(MAX_ZOOM)
                .bearing(0)
                .tilt(0)
                .build());
    }
}
