/*
 * Runs a location search in two stages. requestAutoComplete asks the backend's destination search
 * first, and geocodeAddress queries the public geocoding service with the same text only when the
 * backend answers code 1011. Both paths end in onAutoCompleteReady with the candidate list and the
 * query it answers, so a subclass can match results to what was typed. A geocoding status other
 * than OK or ZERO_RESULTS goes to showSearchError instead. getCameraUpdate and isPlayServicesReady
 * are helpers for the subclass's map.
 */
package com.taldaro.profile.activity;

import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.model.DestinationInfo;
import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.VolleyRequests;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the lives-in picker: searches the backend's destinations, falls back to geocoding the
 * typed address when the backend knows none, and reports through the two abstract callbacks.
 */
public abstract class AbsProfileLocationActivity extends AppCompatActivity {
    /**
     * Ends with language= so the device language code can be appended directly. geocodeAddress
     * then adds the address parameter after it.
     */
    private static final String GEOCODE_URL_ADDRESS =
            "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&language=";

    protected abstract void showSearchError(String message, String key);

    protected abstract void onAutoCompleteReady(ArrayList<PlaceLocation> predictions, String requestQuery);

    protected boolean isPlayServicesReady() {
        return FcmRegistration.isPlayServicesAvailable(this);
    }

    /**
     * Builds a fixed camera centred on the given point: zoom 10.5, bearing 0 (north up) and a
     * 25-degree tilt.
     */
    protected CameraUpdate getCameraUpdate(double latitude, double longitude) {
        return CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(10.5f).bearing(0).tilt(25).build());
    }

    protected void requestAutoComplete(final String query) {
        if (NetworkUtils.isConnected(this)) {
            UserApi.requestDestinations(this, query, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int code, String message) {
                    // 1011: no destination of the backend matches, so the address is geocoded
                    if (code == 1011) {
                        geocodeAddress(query);
                    } else {
                        // Any other error code gets the shared REST error handling, and
                        // onAutoCompleteReady is not called.
                        ApiRequests.handleRESTError(getApplicationContext(), code);
                    }
                }

                @Override
                public void onSuccess(String json) {
                    ArrayList<PlaceLocation> candidates = new ArrayList<>();
                    try {
                        JSONArray results = new JSONObject(json).getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            // Each backend row becomes a candidate through DestinationInfo. Its
                            // address is then replaced by the row's address string.
                            PlaceLocation candidate = new PlaceLocation(new DestinationInfo(results.getJSONObject(i)));
                            candidate.address = results.getJSONObject(i).optString("address"); // the row's text
                            candidates.add(candidate);
                        }
                        // This is called even when results is empty, so the subclass can clear its
                        // list. A parse failure is only logged and the callback is not called.
                        onAutoCompleteReady(candidates, query);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    private void geocodeAddress(final String address) {
        // Example: with device language en and the query New York, the URL ends in
        // language=en&address=New%20York. Uri.encode escapes spaces and reserved characters.
        String url = String.format(Locale.US, "%s%s&address=%s",
                GEOCODE_URL_ADDRESS, Locale.getDefault().getLanguage(), Uri.encode(address));
        VolleyRequests.request(this, 0, url, new VolleyRequests.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                ArrayList<PlaceLocation> candidates = new ArrayList<>();
                try {
                    JSONObject response = new JSONObject(json);
                    String status = response.getString("status");
                    if ("OK".equals(status)) {
                        JSONArray results = response.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            PlaceLocation location = new PlaceLocation(results.getJSONObject(i));
                            // Results without a country are dropped, so an OK status can still
                            // give an empty list.
                            if (location.hasCountry()) {
                                candidates.add(location);
                            }
                        }
                        onAutoCompleteReady(candidates, address);
                    } else if ("ZERO_RESULTS".equals(status)) {
                        // No match is reported as an empty list, not as an error.
                        onAutoCompleteReady(candidates, address);
                    } else {
                        // Uses the service's error_message when there is one, and otherwise the
                        // status text itself.
                        showSearchError(response.optString("error_message", status), address);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
