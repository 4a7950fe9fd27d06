/*
 * Base for a weather panel that loads a multi-day forecast for a location and hands parsed
 * DayForecast entries to a WeatherCallback. It caches the raw JSON by request URL. loadWeather
 * builds the URL from coordinates or the book's weather code, uses the cache when it has a value
 * and otherwise calls fetchWeather while online; both paths end in parseForecastJson. init must be
 * called with the hosting Activity before the per-page location preferences or the city-name
 * mapping are used. show and hide only track an opened flag.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.info.DayForecast;
import com.taldaro.wrapper.VolleyRequests;

import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WeatherPanel extends LinearLayout {

    /**
     * Receives the parsed forecasts and is called only after the JSON parses.
     */
    public interface WeatherCallback {
        void onWeatherReady(DayForecast[] forecasts);
    }

    private static final String API_KEY = "YOUR_API_KEY";
    private static final String FORECAST_URL_PREFIX = "http://api.travel-proxy.example/cache/proxy.php?url="
            + "http://api.wunderground.com/api/" + API_KEY + "/conditions/forecast/lang:EN/q/";

    /**
     * Preference key suffixes. Each is appended to a page id, so every page stores its own
     * location.
     */
    private final String PREF_KEY_CODE = "last_weather_code";
    private final String PREF_KEY_INFO = "last_weather_info";

    private final String PREF_KEY_LOCATION = "last_weather_location_name";
    private final String PREF_KEY_LAT = "last_weather_lat";
    private final String PREF_KEY_LNG = "last_weather_lng";

    private Context context;

    /**
     * Replaced on each successful parse and null until the first one.
     */
    private DayForecast[] forecasts;

    /**
     * Becomes true after the first successful parse and never resets.
     */
    private boolean loaded = false;

    private boolean opened = false;

    /**
     * Filled by initCityNames. While it is null, toUrlCityName only escapes spaces.
     */
    private SparseArray<String> cityNames;

    private SharedPreferences preferences;

    public WeatherPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    protected boolean isLoaded() {
        return loaded;
    }

    /**
     * Null when init has not run or the page has no saved location.
     */
    protected String getSavedLatitude(String pageid) {
        return preferences == null ? null : preferences.getString(pageid + PREF_KEY_LAT, null);
    }

    protected String getSavedLongitude(String pageid) {
        return preferences == null ? null : preferences.getString(pageid + PREF_KEY_LNG, null);
    }

    protected String getSavedLocationName(String pageid) {
        // Falls back to the book's weather code when nothing is saved.
        return preferences == null ? BookConfig.WEATHER_CODE : preferences.getString(pageid + PREF_KEY_LOCATION, BookConfig.WEATHER_CODE);
    }

    protected String toUrlCityName(String city) {
        // Looks the name up by its String.hashCode. Only spaces are percent-encoded, as %20; other
        // characters pass through unchanged.
        return cityNames != null && cityNames.get(city.hashCode()) != null
                ? cityNames.get(city.hashCode()).replace(" ", "%20")
                : city.replace(" ", "%20");
    }

    protected void saveWeatherLocation(String pageId, String locationName, String lat, String lng) {
        // Requires init to have set the preferences. commit writes synchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(pageId + PREF_KEY_LOCATION, locationName);
        editor.putString(pageId + PREF_KEY_LAT, lat);
        editor.putString(pageId + PREF_KEY_LNG, lng);
        editor.commit();
    }

    protected void fetchWeather(final String url, final WeatherCallback callback) {
        VolleyRequests.request(getContext(), 0, url, response -> {
            // A null response is dropped without calling back.
            if (response != null) {
                // The raw response is cached under its URL only if it parses, so loadWeather can
                // reuse it without a request.
                try {
                    new JSONObject(response).getJSONArray("forecasts");
                    CacheHelper.set(context, url, response);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                parseForecastJson(response, callback);
            }
        });
    }

    protected void loadWeather(String lat, String lng, WeatherCallback callback) {
        // With coordinates the query is "lat,lng", so 37.5 and 127.0 give "37.5,127.0.json" after
        // the prefix.
        String url = String.format("%s%s.json",
                FORECAST_URL_PREFIX,
                (lat == null && lng == null) ? toUrlCityName(BookConfig.WEATHER_CODE) : lat + "," + lng);

        // 12 * 60 * 60 * 1000 equals 43,200,000, twelve hours in milliseconds. A null read leads
        // to a request or, offline, a toast with no callback.
        String weatherCache = CacheHelper.get(context, url, 12 * 60 * 60 * 1000);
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

    protected void parseForecastJson(String forecastString, WeatherCallback callback) {
        try {
            JSONObject json = new JSONObject(forecastString);
            JSONArray array = json.getJSONArray("forecasts");
            // Each JSON object becomes one DayForecast in the same order. An empty array yields an
            // empty result, which is still reported.
            if (array != null) {
                forecasts = new DayForecast[array.length()];

                for (int i = 0; i < array.length(); i++) {
                    forecasts[i] = new DayForecast(array.getJSONObject(i));
                }
            }

            loaded = true;
        } catch (JSONException ex) {
            // A parse error leaves forecasts and loaded as they were.
            ex.printStackTrace();
            return;
        }

        // The callback runs only after a successful parse.
        if (callback != null) {
            callback.onWeatherReady(forecasts);
        }
    }

    // Keyed by the hash code of the location name passed to toUrlCityName
    protected void initCityNames() {
        // A fresh array on each call, so calling init again does not pile up entries.
        cityNames = new SparseArray<>();
        cityNames.put(-2090486356, "MACAU MACAU");
        cityNames.put(-923971354, "MACAU MACAU");
        cityNames.put(337553522, "MACAU MACAU");
        cityNames.put(-1954026144, "MACAU MACAU");
        cityNames.put(-2013264328, "UK/London");
        cityNames.put(-1504353500, "Singapore/singapore");
        cityNames.put(-1797298152, "Taipei");
        cityNames.put(-1290441411, "hong kong");
        cityNames.put(-337162673, "bangkok");
        cityNames.put(76884331, "France/Paris");
        cityNames.put(-511882004, "japan/tokyo");
        cityNames.put(-1864138720, "bali indonesia");
        cityNames.put(80989254, "japan/tokyo");
        cityNames.put(1383947887, "Newyork");
        cityNames.put(109324212, "seoul");
        cityNames.put(79771540, "seoul");
        cityNames.put(99045167, "hanoi");
        cityNames.put(-1904997411, "Phuket");
        cityNames.put(-1454530956, "guam");
        cityNames.put(1198138212, "Mandalay, Myanmar");
    }

    protected String formatLocationName(String location) {
        // A few fixed location ids are replaced by readable names before capitalising.
        if (location.equals("zmw:00000.1.48564")) {
            location = "Phuket";

        } else if (location.equals("zmw:00000.1.47806")) {
            location = "Kyushu";

        } else if (location.equals("zmw:00000.9.11567")) {
            location = "Prague";
        }

        // Splits on whitespace and uppercases each word's first letter using US rules, so "hong
        // kong" becomes "Hong Kong " with a trailing space.
        StringTokenizer tokenizer = new StringTokenizer(location);
        StringBuilder result = new StringBuilder();
        while (tokenizer.hasMoreElements()) {
            String next = tokenizer.nextToken();
            result.append(next.substring(0, 1).toUpperCase(Locale.US) + next.substring(1));
            result.append(" ");
        }

        return result.toString();
    }

    public void hide(boolean animated) {
        // Only clears the opened flag; subclasses add any visual change.
        opened = false;
    }

    public void init(Activity activity) {
        // Activity-scoped private preferences, so saved locations belong to that activity class.
        preferences = activity.getPreferences(Context.MODE_PRIVATE);
        initCityNames();
    }

    public boolean isOpened() {
        return opened;
    }

    public void show(int orientation) {
        // Only sets the opened flag.
        opened = true;
    }

}
