/*
 * Wraps VolleyRequests calls for weather and exchange-rate data, adding an HMAC signature of the
 * request string and the current timestamp as headers, and forwards each outcome to a
 * RestCallback. Helper methods build the request URLs from fixed endpoints. handleRESTError turns
 * the one error code this class reports into a centred toast.
 */
package com.taldaro.viewer.view.travel;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.taldaro.cache.UrlUtils;
import com.taldaro.util.crypto.HmacSigner;
import com.taldaro.wrapper.VolleyRequests;

import java.util.HashMap;
import java.util.Map;

public class TravelInfoApi {

    private static final String BASE_URL = "http://restapi.travel-service.example";

    private static final String WEATHER_URL = BASE_URL+"/v2/weathers?";
    private static final String EXCHANGE_URL = BASE_URL+"/exchanges?";
    private static final int REQUEST_TIMEOUT_CODE = 408;

    public static void requestWeather(Context context, String params, RestCallback callback){
        sendRequest(context, params, callback);
    }

    public static void requestCurrency(Context context, String params, RestCallback callback){
        sendRequest(context, params, callback);
    }

    /**
     * Both public request methods land here. The timestamp is read once, so the signed value and
     * the X-Timestamp header carry the same milliseconds.
     */
    private static void sendRequest(Context context, final String params, final RestCallback callback){
        String ts = Long.toString(System.currentTimeMillis());
        VolleyRequests.request(context,
                0,
                params,
                null,
                buildHeaders(HmacSigner.getHMACCyperText(context, params, ts), ts),
                new VolleyRequests.ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        // A null response is dropped without reaching either callback method.
                        if (response != null) {
                            callback.onSuccess(response);
                        }
                    }
                },
                new VolleyRequests.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        if (callback != null) {
                            // Every error reaches the callback as 408 with the message text,
                            // whatever the underlying failure was.
                            callback.onError(REQUEST_TIMEOUT_CODE, error);
                        }
                    }
                }
        );
    }

    private static Map<String, String > buildHeaders(String signature, String ts){
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Authorization", signature);
        headers.put("X-Timestamp", ts);

        return headers;
    }

    /**
     * Only 408 maps to a message; any other code leaves message at 0 and returns without showing
     * anything.
     */
    public static void handleRESTError(Context context, int statusCode){
        int message = 0;
        switch (statusCode){
            case REQUEST_TIMEOUT_CODE:{
                message = R.string.request_timeout_error;
            }
            break;
        }
        if (message == 0) {
            return;
        }

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static interface RestCallback{
        void onSuccess(String response);
        void onError(int errCode, String errMessage);
    }

    /**
     * The arguments are inserted unencoded; for "USD" and "EUR" the result ends in
     * "/exchanges?base=USD&symbols=EUR".
     */
    public static String getCurrencyUrl(String from, String to){
        return String.format("%sbase=%s&symbols=%s", EXCHANGE_URL, from, to);
    }

    public static String getWeatherUrl(String city){
        // The whole URL, base included, goes through UrlUtils.encode after the city is appended.
        return UrlUtils.encode(String.format("%scity=%s", WEATHER_URL, city));
    }

    /**
     * params is appended right after the "?" with no separator added, and then the whole URL goes
     * through UrlUtils.encode.
     */
    public static String getLocationWeatherUrl(String params){
        return UrlUtils.encode(String.format("%s%s", WEATHER_URL, params));
    }
}
