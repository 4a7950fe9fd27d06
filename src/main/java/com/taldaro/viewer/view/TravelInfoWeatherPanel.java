/*
 * Reroutes WeatherPanel's loading through TravelInfoApi. loadWeather builds a TravelInfoApi URL
 * from coordinates or from the book's weather code. It serves a cached response when one exists
 * and otherwise requests one while online. Responses go through the base class's
 * parseForecastJson, which fills the forecasts and calls back. A response is cached only if it
 * contains a "forecasts" array.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.view.travel.TravelInfoApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weather panel that fetches forecasts through TravelInfoApi instead of the base class request.
 */
public class TravelInfoWeatherPanel extends WeatherPanel {

    private Context context;

    public TravelInfoWeatherPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void fetchWeather(final String url, final WeatherPanel.WeatherCallback callback) {
        // Request errors go to TravelInfoApi.handleRESTError, and the callback is not called.
        TravelInfoApi.requestWeather(getContext(), url, new TravelInfoApi.RestCallback() {
            @Override
            public void onError(int errorCode, String error) {
                TravelInfoApi.handleRESTError(getContext(), errorCode);
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    try {
                        // Used only as a validity test. A body without a forecasts array is still
                        // passed to parseForecastJson, which then returns without calling back.
                        new JSONObject(result).getJSONArray("forecasts");
                        CacheHelper.set(context, url, result);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    parseForecastJson(result, callback);
                }
            }
        });
    }

    @Override
    protected void loadWeather(String lat, String lng, WeatherCallback callback) {
        String url = buildWeatherUrl(lat, lng);

        // A null cache read means a request is needed. Offline, the user gets a toast and the
        // callback never runs.
        String weatherCache = CacheHelper.get(context, url, 43200000L);
        if (weatherCache == null) {
            if (NetworkUtils.isConnected(context)) {
                fetchWeather(url, callback);
            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        } else {
            parseForecastJson(weatherCache, callback);
        }
    }

    private String buildWeatherUrl(String lat, String lng) {
        // The book's weather code is used only when both coordinates are null. Otherwise both go
        // into the query, so "37.5" and "127.0" give "lat=37.5&long=127.0", and a single null
        // prints as "null".
        return (lat == null && lng == null)
                ? TravelInfoApi.getWeatherUrl(BookConfig.WEATHER_CODE)
                : TravelInfoApi.getLocationWeatherUrl(String.format("lat=%s&long=%s", lat, lng));
    }

}
