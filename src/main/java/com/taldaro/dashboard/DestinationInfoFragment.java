/*
 * Loads travel information for a home and destination pair. A copy cached within three days is
 * used when present; otherwise the endpoint is requested when online. The parsed DestinationInfo
 * is handed to onDestinationParsed. With no cache and no network, only a toast is shown and the
 * subclass gets no callback.
 */
package com.taldaro.dashboard;

import android.widget.Toast;

import com.taldaro.BaseFragment;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.model.DestinationInfo;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.cache.CacheHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DestinationInfoFragment extends BaseFragment {

    protected void loadDestination(String home, String destination) {
        String url = ApiUrls.Endpoints.MiscEndpoints.destination(home, destination);
        // 259200000 ms is three days, and it is passed to CacheHelper together with the URL.
        String cached = CacheHelper.get(getActivity(), url, 259200000L);
        if (cached == null) {
            if (NetworkUtils.isConnected(getActivity())) {
                fetchDestination(url);
            } else {
                Toast.makeText(getActivity(), R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        } else {
            parseDestinationResult(cached);
        }
    }

    private void fetchDestination(final String url) {
        UserApi.request(getActivity(), url, new ApiRequests.ResponseCallback() {
            @Override
            public void onError(int statusCode, String message) {
                ApiRequests.handleRESTError(getActivity(), statusCode);
            }

            @Override
            public void onSuccess(String res) {
                // The subclass is notified before the cache check, so it hears about the response
                // even when the body has no results and is not stored.
                parseDestinationResult(res);
                // The response is cached after it has been handed on, only when it holds results.
                try {
                    new JSONObject(res).getJSONObject("results");
                    CacheHelper.set(getActivity(), url, res);
                } catch (JSONException e) {
                    // Not cached, so the next load fetches again.
                }
            }
        });
    }

    /**
     * The finally block calls onDestinationParsed even when parsing fails, passing null for bad
     * JSON or a missing "results" object, so subclasses must handle null.
     */
    private void parseDestinationResult(String response) {
        DestinationInfo result = null;
        try {
            JSONObject object = new JSONObject(response);
            JSONObject results = object.getJSONObject("results");
            if (results != null) {
                result = new DestinationInfo(results);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            onDestinationParsed(result);
        }
    }

    protected abstract void onDestinationParsed(DestinationInfo result);
}
