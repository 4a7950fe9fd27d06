/*
 * Resolves coordinates to a place through the Google Geocoding web service, maps country codes to
 * display names, and loads a per-language mileage table. Results go to subclasses through two
 * abstract callbacks. onCreate has to run first, because it stores the hosting activity as the
 * context and loads the country code and name lists that every lookup reads. requestGeocode passes
 * one parsed result to onLocationResolved, or null when offline. loadMileageInfo takes the mileage
 * JSON from cache when present and otherwise fetches and caches it; either way it parses the JSON
 * into parallel key and value lists for onMileageLoaded.
 */
package com.taldaro.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.PlaceLocation;
import com.taldaro.mingle.detail.MingleShowLocationActivity;
import com.taldaro.travalloon.R;
import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.VolleyRequests;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocationFragment extends Fragment {
    /**
     * The URL ends in "language=" so requestGeocode can append the language code directly,
     * followed by the "&latlng=" part.
     */
    private static final String GEOCODE_URL =
            "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&language=";

    private Context context;
    /**
     * The two lists are filled from the same asset in the same order, so the index of a code in
     * countryCodes is also the index of its name here.
     */
    private ArrayList<String> countryNames;
    private ArrayList<String> countryCodes;

    /**
     * Nothing reaches onLocationResolved when "results" is empty or the JSON fails to parse; the
     * exception is only printed.
     */
    private void parseGeocodeResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            JSONArray addresses = jo.getJSONArray("results");
            if (addresses != null && addresses.length() > 0) {
                // Use the second result when more than one is returned
                int index;
                if (addresses.length() == 1) {
                    index = 0;
                } else {
                    index = 1;
                }
                onLocationResolved(new PlaceLocation(addresses.getJSONObject(index)));
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every language other than Korean maps to "en", so a French locale reads the "en" array of
     * the mileage JSON.
     */
    private String getLanguageCode() {
        String languageCode = Locale.getDefault().getLanguage();
        if (!languageCode.equals("ko")) {
            languageCode = "en";
        }
        return languageCode;
    }

    protected String getCountryName(String code) {
        // An unknown code returns itself, so "XX" with no entry comes back as "XX" rather than
        // null.
        int index = getCountryIndex(code);
        return index >= 0 ? countryNames.get(index) : code;
    }

    protected int getCountryIndex(String code) {
        // Returns -1 when the code is absent, which getCountryName treats as unknown.
        return countryCodes.indexOf(code);
    }

    protected void requestGeocode(String location) {
        if(NetworkUtils.isConnected(context)) {
            String languageCode = Locale.getDefault().getLanguage();
            // With location "37.5,127.0" and a Korean locale, the request ends in
            // "language=ko&latlng=37.5,127.0"; the raw locale language is sent here, not the
            // result of getLanguageCode.
            String url = String.format(Locale.US, "%s%s&latlng=%s", GEOCODE_URL, languageCode, location);
            VolleyRequests.request(context, 0, url, new VolleyRequests.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        parseGeocodeResponse(response);
                    }
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            // Offline, the subclass receives null instead of a location, so onLocationResolved
            // must handle a null argument.
            onLocationResolved(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        countryNames = ProfileHelper.getCountryNameList(context);
        countryCodes = ProfileHelper.getCountryCodeList(context);
    }

    protected void loadMileageInfo() {
        String url = UserApi.getMileageInfoUrl();
        String json = CacheHelper.get(context, url, 259200000L);
        final String languageCode = getLanguageCode();
        // A cache hit is parsed on the spot, with no network call or spinner.
        if (!TextUtils.isEmpty(json)) {
            // Keys must be parsed before values, since parseValues reads each value by the key
            // found at the same index.
            ArrayList<String> keys = parseKeys(json, languageCode);
            ArrayList<String> values = parseValues(json, languageCode, keys);
            onMileageLoaded(keys, values);
        } else {
            requestMileage(url, languageCode);
        }
    }

    /**
     * The location must be non-null; its coordinates, city name and address go to the map screen
     * as extras.
     */
    protected void openLocation(PlaceLocation location) {
        Intent intent = new Intent(context, MingleShowLocationActivity.class);
        intent.putExtra("lat", location.lat);
        intent.putExtra("lng", location.lng);
        intent.putExtra("location_name", location.cityName);
        intent.putExtra("location_address", location.address);
        startActivity(intent);
    }

    protected abstract void onMileageLoaded(ArrayList<String> keys, ArrayList<String> values);

    protected abstract void onLocationResolved(PlaceLocation location);

    /**
     * Takes only the first key of each object in the array under languageCode, so
     * {"en":[{"a":"1"},{"b":"2"}]} with "en" gives ["a","b"]. A missing language array or a parse
     * error returns whatever was collected so far, possibly an empty list.
     */
    private ArrayList<String> parseKeys(String json, String languageCode) {
        ArrayList<String> keys = new ArrayList<String>();
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray result = jo.getJSONArray(languageCode);
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.getJSONObject(i);
                Iterator<String> names = object.keys();
                if (names.hasNext()) {
                    keys.add(names.next());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * Offline, only a toast appears and onMileageLoaded is not called.
     */
    private void requestMileage(final String url, final String languageCode) {
        if(NetworkUtils.isConnected(context)) {
            final ImmersiveSpinnerDialog progress =  new ImmersiveSpinnerDialog(context);
            progress.show();
            UserApi.requestMileageInfo(context, url, new ApiRequests.ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        // The response is cached under the request URL before parsing, so the next
                        // loadMileageInfo call finds it in the cache.
                        CacheHelper.set(context, url, response);
                        ArrayList<String> keys = parseKeys(response, languageCode);
                        ArrayList<String> values = parseValues(response, languageCode, keys);
                        onMileageLoaded(keys, values);
                        progress.dismiss();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ApiRequests.handleRESTError(context, errorCode);
                    progress.dismiss();
                }
            });
        } else {
            ToastHelper.networkError(context);
        }
    }

    /**
     * Pairs array entry i with keys.get(i), so the keys must come from parseKeys on the same JSON;
     * with keys ["a","b"] and the example above this gives ["1","2"].
     */
    private ArrayList<String> parseValues(String json, String languageCode, ArrayList<String> keys) {
        ArrayList<String> values = new ArrayList<String>();
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray result = jo.getJSONArray(languageCode);
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.getJSONObject(i);
                String key = keys.get(i);
                if (!TextUtils.isEmpty(key)) {
                    values.add(object.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }
}
