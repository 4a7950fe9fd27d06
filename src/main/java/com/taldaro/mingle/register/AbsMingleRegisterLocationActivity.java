/*
 * Base screen for picking a place. A search asks the Places autocomplete service in two passes,
 * establishments first and geocode results second, and merges both into one de-duplicated list
 * before calling onAutoCompleteReady. Each search replaces the shared list, and any response tied
 * to an older list is dropped, so only the latest query reports. Picking a prediction fetches its
 * details for onSelectedLocationReady, and finishWithPlace returns a place to the caller. Device
 * location comes from asking each provider for one update and reporting its last known fix.
 */
package com.taldaro.mingle.register;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.taldaro.model.PlaceDetails;
import com.taldaro.model.PlacePrediction;
import com.taldaro.travalloon.R;
import com.taldaro.cache.UrlUtils;
import com.taldaro.wrapper.VolleyRequests;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsMingleRegisterLocationActivity extends FragmentActivity implements LocationListener {

    private static final String AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=";
    private static final String       DETAILS_URL     = "https://maps.googleapis.com/maps/api/place/details/json?key=";

    /**
     * Read from a string resource in onCreate, so requests are only valid after onCreate.
     */
    private String                    apiKey;
    /**
     * List for the current search. Its identity also marks which search a response belongs to.
     */
    private ArrayList<PlacePrediction> predictions;
    /**
     * Both passes must be marked received before onAutoCompleteReady fires.
     */
    private boolean                   geocodeReceived      = false;
    private boolean                   establishmentReceived = false;

    public abstract void onSelectedLocationReady(PlaceDetails plcaeLocation);

    public abstract void onLocationReady(Location location);

    public abstract void onAutoCompleteReady(ArrayList<PlacePrediction> predictions, final String query);

    private void requestGeocodePredictions(final String query) {
        // The raw query is placed into the string, and the whole URL is encoded before it is sent.
        final String url = String.format(Locale.US, "%s%s&types=geocode&input=%s", AUTOCOMPLETE_URL, apiKey, query);
        final ArrayList<PlacePrediction> requestList = predictions;
        VolleyRequests.request(this, 0, UrlUtils.encode(url), new VolleyRequests.ResponseCallback() {

            @Override
            public void onResponse(String response) {
                // A newer searchPlaces has replaced the list, so this response belongs to an older
                // query and is ignored.
                if (requestList != predictions) {
                    return;
                }
                geocodeReceived = true;
                // This pass runs only after the establishment pass, so even a null response can
                // finish the search with the establishment results gathered so far.
                if (response != null) {
                    parsePredictions(response, query, false);
                } else {
                    notifyAutoCompleteIfReady(query);
                }
            }
        });
    }

    /**
     * Each provider is removed from the list before it is used, so a SecurityException for one
     * provider still lets the loop move on and end. The last known fix may be null;
     * onLocationChanged filters that out.
     */
    protected void requestLastKnownLocations() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = locationManager.getAllProviders();
        while (providers != null && providers.size() > 0) {
            try {
                final String provider = providers.remove(0);
                // A null looper delivers the single update on the calling thread's looper, through
                // onLocationChanged.
                locationManager.requestSingleUpdate(provider, this, null);
                onLocationChanged(locationManager.getLastKnownLocation(provider));
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiKey = getString(R.string.google_app_id);
    }

    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            onLocationReady(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    protected boolean isPlayServicesAvailable() {
        // 0: services available
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
    }

    private void notifyAutoCompleteIfReady(final String query) {
        if (geocodeReceived && establishmentReceived) {
            onAutoCompleteReady(predictions, query);
        }
    }

    protected void finishWithPlace(PlaceDetails place) {
        Intent intent = new Intent();
        intent.putExtra("place_location", place);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Centres the camera on the point at zoom 10.5, facing north, tilted 25 degrees.
     */
    protected CameraUpdate buildCameraPosition(double latitude, double longitude) {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude))
            .zoom(10.5F).bearing(0.0F).tilt(25.0F).build();
        return CameraUpdateFactory.newCameraPosition(cameraPosition);
    }

    private void requestEstablishmentPredictions(final String query) {
        final String url = String.format(Locale.US, "%s%s&types=establishment&input=%s", AUTOCOMPLETE_URL, apiKey, query);
        final ArrayList<PlacePrediction> requestList = predictions;
        VolleyRequests.request(this, 0, UrlUtils.encode(url), new VolleyRequests.ResponseCallback() {

            @Override
            public void onResponse(String response) {
                if (requestList != predictions) {
                    return;
                }
                establishmentReceived = true;
                // A null establishment response skips straight to the geocode pass rather than
                // ending the search.
                if (response != null) {
                    parsePredictions(response, query, true);
                } else {
                    requestGeocodePredictions(query);
                }
            }
        });
    }

    /**
     * A new list and cleared flags make every in-flight response from an earlier query stale.
     */
    protected void searchPlaces(String query) {
        predictions = new ArrayList<>();
        establishmentReceived = false;
        geocodeReceived = false;
        requestEstablishmentPredictions(query);
    }

    /**
     * Adds only predictions that are not already in the list, as judged by PlacePrediction
     * equality, so results found by both passes appear once. A JSONException stops the chain, and
     * no callback fires for that query.
     */
    private void parsePredictions(String response, final String query, final boolean isEstablishment) {
        try {
            JSONObject key = new JSONObject(response);
            JSONArray json = key.getJSONArray("predictions");

            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    PlacePrediction p = new PlacePrediction(json.getJSONObject(i));
                    if (!predictions.contains(p)) {
                        predictions.add(p);
                    }
                }
            }

            // After the establishment pass this starts the geocode pass; after the geocode pass
            // both flags are set and the merged list is reported.
            if (geocodeReceived) {
                notifyAutoCompleteIfReady(query);
            } else {
                requestGeocodePredictions(query);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void requestPlaceDetails(final PlacePrediction predictPlace) {
        // Details are requested in the device's default language.
        final String language = Locale.getDefault().getLanguage();
        final String url = String.format(Locale.US, "%s%s&placeid=%s&language=%s", DETAILS_URL, apiKey, predictPlace.place_id,
            language);

        VolleyRequests.request(this, 0, url, new VolleyRequests.ResponseCallback() {

            @Override
            public void onResponse(final String response) {
                // A null or unparsable response produces no callback.
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        PlaceDetails detailPlace = new PlaceDetails(json.getJSONObject("result"));
                        onSelectedLocationReady(detailPlace);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
