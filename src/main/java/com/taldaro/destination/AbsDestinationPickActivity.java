/*
 * Base activity for choosing a start and an end place. It turns typed text into candidate places,
 * the device position into a named current place, and a server call into a default home and
 * destination pair. Each result goes to abstract callbacks that the subclass implements. Typed
 * text first goes to the app's destination search, and when that fails with code 1011 the same
 * text goes to the Google geocoding service. The latest searched text is kept in lastQuery so that
 * responses for older text can be dropped. Search, geocode and reverse geocode requests show the
 * loading spinner of their field, so the subclass must assign fromSpinner and toSpinner before any
 * request.
 */
package com.taldaro.destination;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.model.DestinationInfo;
import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceFragmentActivity;
import com.taldaro.wrapper.VolleyRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsDestinationPickActivity extends TraceFragmentActivity implements LocationListener {
    /**
     * Tags that tell which text box a request belongs to. They travel with the request, come back
     * in the callbacks, and pick which spinner to animate.
     */
    protected static final int FIELD_FROM = 1;
    protected static final int FIELD_TO = 2;

    protected ImageView fromSpinner;
    protected ImageView toSpinner;

    /**
     * Values of the geocoding response's status field that parseAutoComplete handles by name. Any
     * other status is reported through onAutoCompleteFailed.
     */
    private static final String STATUS_OK = "OK";
    private static final String STATUS_ZERO_RESULTS = "ZERO_RESULTS";
    private static final String STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT";

    /**
     * Both base URLs end in the language parameter, so the device language code is appended
     * directly, followed by the address or latlng parameter.
     */
    private static final String GEOCODE_URL_ADDRESS =
            "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&language=";
    private static final String GEOCODE_URL     =
            "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&language=";

    /**
     * Set by the first non-null fix sent for reverse geocoding and never reset. Later fixes are
     * ignored, so at most one reverse geocode runs per activity instance.
     */
    private boolean locationResolved = false;
    /**
     * Text of the most recent destination search. It filters out repeated identical searches and
     * lets late responses for earlier text be dropped. The parse methods report this value to the
     * callbacks, not the text that was actually sent.
     */
    private String lastQuery;

    public abstract void onAutoCompleteReady(ArrayList<PlaceLocation> destinations,
                                             String requestedQuery, int textField);
    public abstract void onAutoCompleteFailed(String error, String requestedQuery, int textField);
    public abstract void onAutoCompleteOverLimit(String requestedQuery, int textField);
    public abstract void onCurrentLocationReady(PlaceLocation location);
    public abstract void onFeaturedLocationReady(DestinationInfo home, DestinationInfo destination);

    /**
     * Called by the location service and also directly from requestCurrentLocation with last-known
     * fixes, which may be null. After resolution every call removes updates for this listener,
     * which also cancels single-update requests still pending for other providers.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null && !locationResolved) {
            // Request reverse geocoding call
            reverseGeocode(location.getLatitude(), location.getLongitude());
            locationResolved = true;
        }
        if (locationResolved) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        }
    }

    /**
     * Removes this listener from the location service so no fix arrives after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    /**
     * Builds a camera move centered on the point at zoom 10.5, facing north with a 25-degree tilt.
     * The subclass animates the map to it.
     */
    protected CameraUpdate cameraAt(double latitude, double longitude) {
        return CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(10.5f).bearing(0).tilt(25).build());
    }

    /**
     * Asks each provider for one fresh fix and also feeds its last known fix straight into
     * onLocationChanged, so a cached position can answer at once. The first non-null fix wins. For
     * example, if the first provider has nothing cached and the second has a fix, the second
     * provider's fix is reverse geocoded.
     */
    protected void requestCurrentLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        if (providers != null) {
            for (String provider : providers) {
                locationManager.requestSingleUpdate(provider, this,  null);
                Location location = locationManager.getLastKnownLocation(provider);
                onLocationChanged(location);
            }
        }
    }

    /**
     * Sends the text to the geocoding service. The response is parsed only if the text is still
     * the latest search; otherwise it is dropped and the spinner is left to the newer request. For
     * example, language "en" and address "New York" give ...language=en&address=New%20York.
     */
    protected void geocodeAddress(final String address, final int textBoxId) {
        String language = Locale.getDefault().getLanguage();
        final String url = String.format(
                Locale.US,
                "%s%s&address=%s", GEOCODE_URL_ADDRESS, language, Uri.encode(address));
        VolleyRequests.request(this, 0, url, new VolleyRequests.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                if (address.equals(lastQuery)) {
                    hideSpinner(textBoxId);
                    parseAutoComplete(json, textBoxId);
                }
            }
        });

        showSpinner(textBoxId);
    }

    /**
     * Looks up a place for the given coordinates and shows its spinner on the from field. %f with
     * Locale.US gives six decimals and a dot separator whatever the device locale, so 37.5, 127
     * becomes latlng=37.500000,127.000000.
     */
    private void reverseGeocode(double latitude, double longitude) {
        String language = Locale.getDefault().getLanguage();
        final String url = String.format(Locale.US,
                                         "%s%s&latlng=%f,%f",
                                         GEOCODE_URL,
                                         language,
                                         latitude,
                                         longitude);

        VolleyRequests.request(this, 0, url, new VolleyRequests.ResponseCallback() {
            @Override
            public void onResponse(String json) {
                // Unlike the searches, there is no staleness check here, because locationResolved
                // lets only one reverse geocode start.
                parseCurrentLocation(json);
                hideSpinner(FIELD_FROM);
            }
        });

        showSpinner(FIELD_FROM);
    }

    /**
     * Fetches the default home and destination pair from the app's server. A null body is ignored
     * and errors go to the shared REST error handler, so in neither case is
     * onFeaturedLocationReady called.
     */
    protected void requestFeaturedLocations() {
        UserApi.request(this, ApiUrls.Endpoints.MiscEndpoints.init(), new ApiRequests.ResponseCallback() {
            @Override
            public void onError(int code, String message) {
                ApiRequests.handleRESTError(getBaseContext(), code);
            }

            @Override
            public void onSuccess(String json) {
                if (json != null) {
                    parseFeaturedLocations(json);
                }
            }
        });
    }

    /**
     * Entry point for typed text. Without a network it only shows a toast. Null input, or the same
     * text as the last search, does nothing, so repeated identical text sends a single request.
     */
    protected void searchDestinations(final String input, final int textBoxId) {
        Context context = this;
        if (NetworkUtils.isConnected(context)) {
            if (input != null && !input.equals(lastQuery)) {
                lastQuery = input;
                UserApi.requestDestinations(context, input, new ApiRequests.ResponseCallback() {
                    @Override
                    public void onError(int code, String message) {
                        // Error code 1011 falls back to the geocoding service for the same text
                        // and leaves the spinner running for that request. Every other error hides
                        // the spinner, with no check on whether the text is still current.
                        if (code == 1011) {
                            geocodeAddress(input, textBoxId);
                        } else {
                            ApiRequests.handleRESTError(getApplicationContext(), code);
                            hideSpinner(textBoxId);
                        }
                    }

                    @Override
                    public void onSuccess(String json) {
                        // Results for text that has since been replaced are dropped, since the
                        // newer request now owns the spinner.
                        if (input.equals(lastQuery)) {
                            hideSpinner(textBoxId);
                            parseNearbyResults(json, textBoxId);
                        }
                    }
                });

                showSpinner(textBoxId);
            }
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns the server's results array into places. An empty array still reports an empty list.
     * Malformed JSON is only printed, so no callback fires, although the spinner was already
     * hidden by the caller.
     */
    private void parseNearbyResults(String json, int textBoxId) {
        ArrayList<PlaceLocation> candidates = new ArrayList<>();
        try {
            JSONArray results = (new JSONObject(json)).getJSONArray("results");
            if (results != null) {
                for (int i = 0; i < results.length(); i++) {
                    DestinationInfo destinationInfo = new DestinationInfo(results.getJSONObject(i));
                    candidates.add(new PlaceLocation(destinationInfo));
                }
            }
            onAutoCompleteReady(candidates, lastQuery, textBoxId);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Handles a geocoding response by its status. OK keeps only results that have a country.
     * ZERO_RESULTS reports an empty list. OVER_QUERY_LIMIT lets the subclass retry. Anything else
     * reports the service's error_message. If every OK result lacks a country, an empty list is
     * reported, just as for ZERO_RESULTS.
     */
    private void parseAutoComplete(String json, int textBoxId) {
        ArrayList<PlaceLocation> candidates = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(json);
            String status = response.getString("status");
            if (STATUS_OK.equals(status)) {
                JSONArray results = response.getJSONArray("results");
                if (results != null && results.length() > 0) {
                    PlaceLocation location;
                    int length = results.length();
                    for (int i = 0; i < length; i++) {
                        // Skip locations without country
                        location = new PlaceLocation(results.getJSONObject(i));
                        if (location.hasCountry()) {
                            candidates.add(location);
                        }
                    }
                }
                onAutoCompleteReady(candidates, lastQuery, textBoxId);
            } else if (STATUS_ZERO_RESULTS.equals(status)) {
                onAutoCompleteReady(candidates, lastQuery, textBoxId);
            } else if (STATUS_OVER_QUERY_LIMIT.equals(status)) {
                onAutoCompleteOverLimit(lastQuery, textBoxId);
            } else {
                onAutoCompleteFailed(response.getString("error_message"), lastQuery, textBoxId);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * With one result that result is used; with two or more the second is taken, so for three
     * results index 1 is reported. An empty array gives no callback.
     */
    private void parseCurrentLocation(String json) {
        try {
            JSONArray results = (new JSONObject(json)).getJSONArray("results");
            if (results != null && results.length() > 0) {
                int locationIndex = results.length() == 1 ? 0 : 1;
                PlaceLocation location = new PlaceLocation(results.getJSONObject(locationIndex));
                onCurrentLocationReady(location);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Expects a results object holding both home and destination objects. If either is missing,
     * the JSONException is printed and onFeaturedLocationReady is never called.
     */
    private void parseFeaturedLocations(String json) {
        try {
            JSONObject results = (new JSONObject(json)).getJSONObject("results");
            DestinationInfo home = new DestinationInfo(results.getJSONObject("home"));
            DestinationInfo destination = new DestinationInfo(results.getJSONObject("destination"));
            onFeaturedLocationReady(home, destination);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any field id other than FIELD_FROM targets the to spinner. The background must be an
     * AnimationDrawable, because it is cast to one here and in showSpinner.
     */
    private void hideSpinner(int fieldId) {
        if (AbsDestinationPickActivity.FIELD_FROM == fieldId) {
            ((AnimationDrawable) fromSpinner.getBackground()).stop();
            fromSpinner.setVisibility(View.GONE);
        } else {
            ((AnimationDrawable) toSpinner.getBackground()).stop();
            toSpinner.setVisibility(View.GONE);
        }
    }

    private void showSpinner(int fieldId) {
        if (AbsDestinationPickActivity.FIELD_FROM == fieldId) {
            ((AnimationDrawable) fromSpinner.getBackground()).start();
            fromSpinner.setVisibility(View.VISIBLE);
        } else {
            ((AnimationDrawable) toSpinner.getBackground()).start();
            toSpinner.setVisibility(View.VISIBLE);
        }
    }
}
