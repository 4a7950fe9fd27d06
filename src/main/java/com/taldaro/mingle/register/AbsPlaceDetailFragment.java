/*
 * Fetches a place's name from the Google Places details endpoint and passes it to the subclass
 * through onPlaceNameLoaded. The request uses the app's API key and the device language. When
 * offline, a toast is shown instead. When the response is empty or malformed, or has no name, the
 * callback is skipped.
 */
package com.taldaro.mingle.register;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.wrapper.VolleyRequests;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsPlaceDetailFragment extends Fragment {
    /**
     * The base URL ends at "key=", so the API key must be the first value appended after it.
     */
    private static final String PLACE_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json?key=";

    private Context hostContext;

    protected abstract void onPlaceNameLoaded(String placeName);

    protected void requestPlaceDetails(String placeId) {
        if (NetworkUtils.isConnected(hostContext)) {
            String apiKey = getString(R.string.google_app_id);
            String language = Locale.getDefault().getLanguage();
            // Example: for place id "abc" on an English device, the URL ends in
            // "&placeid=abc&language=en". Locale.US keeps the formatting independent of the device
            // locale.
            String url = String.format(Locale.US, "%s%s&placeid=%s&language=%s", PLACE_DETAILS_URL, apiKey, placeId, language);
            VolleyRequests.request(hostContext, 0, url, new VolleyRequests.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // An empty response is dropped, and the subclass gets no callback.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            // getJSONObject throws when "result" is absent, which lands in the
                            // catch below; a result without "name" just skips the callback.
                            JSONObject result = object.getJSONObject("result");
                            if (result.has("name")) {
                                String placeName = result.getString("name");
                                onPlaceNameLoaded(placeName);
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged; the subclass is never told the
                            // lookup failed.
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(hostContext, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = getActivity();
    }
}
