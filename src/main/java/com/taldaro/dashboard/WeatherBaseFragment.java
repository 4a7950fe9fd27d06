/*
 * Loads a multi-day weather forecast for a location and hands the parsed DayForecast array to
 * subclasses through onWeatherDataReady. The weather URL doubles as the cache key: a cached
 * response younger than 12 hours is parsed directly, otherwise the forecast is requested when
 * online and parsed then cached on success, and offline shows a toast. The isFront flag passes
 * through unchanged so the subclass can tell which request a result belongs to. It also resolves
 * weather icons from assets by numeric code.
 */
package com.taldaro.dashboard;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.model.PlaceLocation;
import com.taldaro.travalloon.R;
import com.taldaro.cache.AssetLoader;
import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.viewer.info.DayForecast;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WeatherBaseFragment extends androidx.fragment.app.Fragment {

	// e.g. weather_dashboard/weather_icon_<code>.png
	private static final String WEATHER_DIR = "weather_dashboard" + File.separator;
	private static final String WEATHER_ICON_PREFIX = "weather_icon_";

	private void requestForecast(final String url, final boolean isFront) {

		UserApi.request(
			getActivity(),
			url,
			new ApiRequests.ResponseCallback() {

				@Override
				public void onError(int errorCode, String errorMsg) {
					ApiRequests.handleRESTError(getActivity(), errorCode);
				}

				@Override
				public void onSuccess(String response) {
					// Parsing runs before caching, and the raw response is cached even if parsing
					// fails.
					if (response != null) {
						parseForecasts(response, isFront);
						CacheHelper.set(getActivity(), url, response);
					}
				}
			}
		);
	}

	protected void loadForecast(PlaceLocation location, boolean isFront) {
		String url = ApiUrls.Endpoints.MiscEndpoints.weather(location.lat, location.lng);
		// Returns null when nothing is cached for the URL or the entry is older than 12 hours.
		String cached = CacheHelper.get(getActivity(), url, 12 * DateUtils.HOUR_IN_MILLIS);

		if (cached == null) {
			if (NetworkUtils.isConnected(this.getActivity())) {
				requestForecast(url, isFront);
			}
			else {
				Toast.makeText(
					getActivity(),
					R.string.network_connection_error,
					Toast.LENGTH_LONG
				)
				.show();
			}
		}
		else {
			parseForecasts(cached, isFront);
		}

	}

	protected Drawable getWeatherIcon(int code) {
		String iconName = String.format(
			"%s%s.png",
			WEATHER_DIR,
			WEATHER_ICON_PREFIX + code
		);
		return AssetLoader.getDrawable(getActivity(), iconName);
	}

	protected void parseForecasts(String response, boolean isFront) {

		try {
			JSONObject json = new JSONObject(response);
			// Bad JSON or a missing "forecasts" key prints the stack trace, and onWeatherDataReady
			// is not called.
			JSONArray array = json.getJSONArray("forecasts");

			if (array != null) {

				DayForecast[] forecasts = new DayForecast[array.length()];
				for (int i = 0; i < array.length(); i++) {
					forecasts[i] = new DayForecast(array.getJSONObject(i));
				}

				// Invoked synchronously from the cache path or the request callback.
				onWeatherDataReady(forecasts, isFront);

			}

		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public abstract void onWeatherDataReady(DayForecast[] forecasts, boolean isFront);
}
