/*
 * Shared base for the watch screens. It fetches scoreboard stats and paged curations over the
 * network and passes each result to abstract callbacks that subclasses implement, with null on
 * failure or when offline. It also remembers the last map position in private preferences, feeds
 * device location fixes into the abstract moveCamera, and builds camera updates for a single point
 * or a set of cities. onCreate must run before any other method, because it sets the context and
 * preferences that all of them use.
 */
package com.taldaro.watch;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taldaro.BaseFragment;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.api.VideoParser;
import com.taldaro.media.Navigator;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.CityLocation;
import com.taldaro.model.Playlist;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class WatchBaseFragment extends BaseFragment implements LocationListener {

	private static final String TAG = "Watch";
	/**
	 * Set from the host activity in onCreate; every network check, request and navigation in this
	 * class uses it.
	 */
	private Context context;

	private static final String LATITUDE_KEY = "latitude";
	private static final String LONGITUDE_KEY = "longitude";
	/**
	 * Preferences file named after TAG, holding the last saved map centre as two floats.
	 */
	private SharedPreferences preferences;

	// scoreboard
	protected void loadScoreboard() {
		// When offline, the callback still fires with nulls so the subclass can end its loading
		// state, and a network toast is shown.
		if (NetworkUtils.isConnected(context)) {
			UserApi.request(context, ApiUrls.Endpoints.VideoEndpoints.stat(), new ApiRequests.ResponseCallback() {
				@Override
				public void onSuccess(String jsonResponse) {
					WatchScoreboardFragment.ScoreboardItem scoreboard = VideoParser.parseScoreboardItem(jsonResponse);
					ArrayList<CityLocation> clusterItems = VideoParser.parseVideosByCities(jsonResponse);
					onScoreboardLoaded(scoreboard, clusterItems);
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					// The subclass gets nulls for both values, the same as in the offline branch.
					onScoreboardLoaded(null, null);
					ApiRequests.handleRESTError(context, errorCode);
				}
			});
		} else {
			onScoreboardLoaded(null, null);
			ToastHelper.networkError(context);
		}
	}

	protected abstract void onScoreboardLoaded(WatchScoreboardFragment.ScoreboardItem scoreboard, ArrayList<CityLocation> clusterItems);

	// curations
	protected void showFeaturedMore() {
		if (NetworkUtils.isConnected(context)) {
			Navigator.featuredMore(context);
			getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
		} else
			ToastHelper.networkError(context);
	}

	/**
	 * offset is the number of curations returned so far, so paging continues after them.
	 */
	protected void loadCurations(int offset) {
		if (NetworkUtils.isConnected(context)) {
			UserApi.request(context, ApiUrls.Endpoints.VideoEndpoints.curation(offset), new ApiRequests.ResponseCallback() {
				@Override
				public void onSuccess(String jsonResponse) {
					onCurationsLoaded(VideoParser.parseCurations(jsonResponse));
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					// Error 1011 is delivered as an empty list, ending paging. Any other error
					// gives null, as offline does.
					if (errorCode == 1011)
						onCurationsLoaded(new ArrayList<Playlist>());
					else {
						ApiRequests.handleRESTError(context, errorCode);
						onCurationsLoaded(null);
					}
					}
			});
		} else {
			onCurationsLoaded(null);
			ToastHelper.networkError(context);
		}
	}

	protected abstract void onCurationsLoaded(ArrayList<Playlist> curations);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	@Override
	public void onDestroyView() {
		// Unregisters this fragment from every provider, so single updates requested in
		// requestLocationUpdates cannot call moveCamera after the view is gone.
		super.onDestroyView();
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

// location

	@Override
	public void onLocationChanged(Location location) {
		// Null is ignored, which also covers providers with no last known fix passed in by
		// requestLocationUpdates.
		if (location != null) moveCamera(location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	protected LatLng loadSavedLocation() {
		// NaN is the default for a missing key, so a location is returned only when both
		// coordinates were saved; otherwise the result is null.
		double savedLat = preferences.getFloat(LATITUDE_KEY, Float.NaN);
		double savedLng = preferences.getFloat(LONGITUDE_KEY, Float.NaN);

		return (!Double.isNaN(savedLat) && !Double.isNaN(savedLng)) ? new LatLng(savedLat, savedLng) : null;
	}

	protected abstract void moveCamera(double lat, double lng);

	protected void requestLocationUpdates() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Every provider the manager lists is asked once, whether enabled or not, and each is
		// removed from the list as it is handled.
		List<String> providers = manager.getAllProviders();

		while (providers != null && providers.size() > 0) {
			String provider = providers.remove(0);
			// A single fresh fix is requested asynchronously while the cached last fix is applied
			// right away. With several providers the camera moves once per non-null cached fix, so
			// the last such provider in the list sets the position until a fresh fix arrives.
			manager.requestSingleUpdate(provider, this, null);
			onLocationChanged(manager.getLastKnownLocation(provider));
		}
	}

	protected void saveLocation(LatLng location) {
		SharedPreferences.Editor editor = preferences.edit();
		// Coordinates are narrowed to float to match the getFloat reads in loadSavedLocation.
		editor.putFloat(LATITUDE_KEY, (float) location.latitude);
		editor.putFloat(LONGITUDE_KEY, (float) location.longitude);
		// apply writes in the background, so this call does not block the caller.
		editor.apply();
	}
// map camera

	protected CameraUpdate buildCameraUpdate(double lat, double lng) {
		// Bearing and tilt are reset to 0, so the map faces north and looks straight down at the
		// target.
		CameraPosition position = new CameraPosition.Builder()
				.target(new LatLng(lat, lng))
				.bearing(0).tilt(0).build();

		return CameraUpdateFactory.newCameraPosition(position);
	}

	protected CameraUpdate buildBoundsUpdate(Iterator<CityLocation> items) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		while (items.hasNext()) {
			CityLocation item = items.next();
			builder.include(new LatLng(item.lat, item.lng));
		}
		// The bounds cover every item with 250 pixels of padding. The iterator must yield at least
		// one item, because LatLngBounds.Builder.build rejects an empty builder.
		return CameraUpdateFactory.newLatLngBounds(builder.build(), 250);
	}
// clip

	protected void openWatchClip(CityLocation video) {
		// When offline, the clip screen is not opened and only a network toast appears.
		if (NetworkUtils.isConnected(context)) {
			Navigator.watchClips(context, video);
		} else
			ToastHelper.networkError(context);
	}
}
