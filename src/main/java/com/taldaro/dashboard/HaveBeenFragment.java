/*
 * Shows the signed-in user's visited cities as pins on an embedded Google map, with a summary of
 * how many cities and countries they cover. Once the map is ready it fetches the list from the
 * server, and both the success and error callbacks feed onHaveBeenDataReady. That method draws a
 * marker per city, stores the counts and only then enables map, marker and share clicks. Event bus
 * messages move the camera when the trip destination changes and refetch after a login or a change
 * to the visited list, while taps hand the counts and list on to the full map, add or share
 * screens.
 */
package com.taldaro.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.HaveBeenParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.m.model.UserHolders;
import com.taldaro.m.model.VideoHolders;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.model.Destination;
import com.taldaro.model.PlaceLocation;
import com.taldaro.media.InputValidator;
import com.taldaro.dashboard.adapter.MapInfoAdapter;
import com.taldaro.event.EventBus;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import java.util.ArrayList;

public class HaveBeenFragment extends HaveBeenVisitedFragment implements OnMapReadyCallback, View.OnClickListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, RestfulListener {
	private ImageView shareButton;
	private TextView informText;
	/**
	 * Where the camera is moved; starts from the "location" argument and is replaced by event bus
	 * destination changes.
	 */
	private PlaceLocation destination;
	/**
	 * Last non-empty list received; marker snippets index into it, so it must be the list the
	 * markers were built from.
	 */
	private ArrayList<Destination> cities;
	private Context context;
	/**
	 * Null until onMapReady runs.
	 */
	private GoogleMap map;

	private BitmapDescriptor pinIcon;

	private int countryCount;
	private int destinationCount;

	/**
	 * The place travels in the arguments Bundle so it survives fragment recreation; onViewCreated
	 * reads it back under the same "location" key.
	 */
	public static HaveBeenFragment newInstance(PlaceLocation place) {
		HaveBeenFragment fragment = new HaveBeenFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("location", place);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dashboard_havebeen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getArguments() != null) {
			destination = getArguments().getParcelable("location");
		}
		context = getActivity();
		cities = new ArrayList<Destination>();

		// Without Play Services the map, views and event bus are never set up, so shareButton and
		// informText stay null.
		if (FcmRegistration.isPlayServicesAvailable(getActivity())) {
			pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.dashboard_havebeen_pin);
			((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.f_havebeen_map)).getMapAsync(this);
			informText = (TextView) view.findViewById(R.id.tv_havebeen_inform);
			view.findViewById(R.id.tv_add_havebeen_city).setOnClickListener(this);
			shareButton = (ImageView) view.findViewById(R.id.iv_havebeen_share);
			EventBus.register(this);
		}
	}

	/**
	 * Posts the camera move 2400 ms later on the share button's handler, so nothing happens when
	 * the views were never set up; map is checked again when the Runnable runs.
	 */
	private void moveCameraToDestination() {
		if (shareButton != null) {
			shareButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (map != null) {
						map.animateCamera(buildCameraPosition(destination.lat, destination.lng));
					}
				}
			}, 2400L);
		}
	}

	public void onDestinationChanged() {
		if (destination != null) {
			moveCameraToDestination();
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		openHaveBeenMap(cities, destination, countryCount, destinationCount);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap != null) {
			map = googleMap;
			map.getUiSettings().setZoomControlsEnabled(true);
			// Panning and zooming by gesture are off, leaving the zoom buttons and taps that reach
			// onMapClick once data has loaded.
			map.getUiSettings().setAllGesturesEnabled(false);
			if (!InputValidator.isBrowsingUser(context)) {
				// Browsing users are not fetched here; onBrowserLogin triggers the request after
				// they sign in.
				request(Integer.MIN_VALUE, true);
			}
			onDestinationChanged();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The snippet holds a list index, and markers without one are ignored. Returning false
		// keeps the map's default marker behaviour, which opens the info window, now drawn by an
		// adapter built for this city.
		String index = marker.getSnippet();
		if (!TextUtils.isEmpty(index)) {
			Destination city = cities.get(Integer.parseInt(index));
			map.setInfoWindowAdapter(new MapInfoAdapter(context, city));
			marker.showInfoWindow();
		}
		return false;
	}

	@Override
	public void request(int requestCode, boolean silent) {
		String loginId = UserPrefs.get(context);
		ApiUrls.with(context).load(ApiUrls.Endpoints.PlaceEndpoints.iHaveBeen(loginId)).listen(this).silently(silent).exe();
	}

	@Override
	public void onSuccess(String result) {
		if (!TextUtils.isEmpty(result)) {
			onHaveBeenDataReady(HaveBeenParser.parseHaveBeenCities(result),
					HaveBeenParser.parseHaveBeenCountryCount(result),
					HaveBeenParser.parseHaveBeenDestinationCount(result));
		}
	}

	@Override
	public void onError(int errorCode, String message) {
		// Code 1011 skips the shared error handling, but every error still resets the view to no
		// pins and zero counts.
		if (errorCode != 1011) {
			ApiRequests.handleRESTError(context, errorCode);
		}
		onHaveBeenDataReady(null, 0, 0);
	}

	/**
	 * Callers pass the country count first even though the city part is written first. For 3
	 * cities and 2 countries the text is "3" plus the plural cities string, then "2" plus the
	 * plural countries string; isSingular picks singular or plural per count.
	 */
	private void updateInformText(int country, int count) {
		StringBuilder text = new StringBuilder();
		if (InputValidator.isSingular(count)) {
			text.append(count).append(getString(R.string.dashboard_havebeen_inform_city));
		} else {
			text.append(count).append(getString(R.string.dashboard_havebeen_inform_cities));
		}

		if (InputValidator.isSingular(country)) {
			text.append(country).append(getString(R.string.dashboard_havebeen_inform_country));
		} else {
			text.append(country).append(getString(R.string.dashboard_havebeen_inform_countries));
		}

		informText.setText(text.toString());
	}

	private void addCityMarker(Destination city, int index) {
		// The snippet holds the city's index in cities, which onMarkerClick reads.
		map.addMarker(new MarkerOptions().position(new LatLng(city.lat, city.lng)).icon(pinIcon)
				.snippet(String.valueOf(index)));
	}

	@com.squareup.otto.Subscribe
	public void onBrowserLogin(UserHolders.EmptyUserMarker empty) {
		request(Integer.MIN_VALUE, true);
	}

	@com.squareup.otto.Subscribe
	public void onDestinationChanged(ViewSettings.TripHolder trip) {
		if (trip != null && trip.destination != null && !trip.destination.equals(destination)) {
			destination = trip.destination;
			moveCameraToDestination();
		}
	}

	@com.squareup.otto.Subscribe
	public void onDestinationChanged(ViewSettings.RouteHolder routes) {
		if (routes != null && routes.destination != null && !routes.destination.equals(destination)) {
			destination = routes.destination;
			moveCameraToDestination();
		}
	}

	@com.squareup.otto.Subscribe
	public void onChangeHaveBeen(VideoHolders.HaveBeenChangedMarker event) {
		if (map != null) {
			// Old pins are removed before refetching because onHaveBeenDataReady adds markers
			// without clearing.
			map.clear();
		}
		request(Integer.MIN_VALUE, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.unregister(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_add_havebeen_city:
				if (InputValidator.isBrowsingUser(context)) {
					LaunchStarter.start(context);
				} else {
					// Browsing users are sent to the launch screen instead; others open the add
					// screen with the current city count.
					openHaveBeenAdd(destinationCount);
				}
				break;

			case R.id.iv_havebeen_share:
				openHaveBeenShareOrGuide(destinationCount);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onHaveBeenDataReady(ArrayList<Destination> cities, int countryCount, int destinationCount) {
		// The response can arrive after the fragment is detached; getString and the views would
		// not be usable then. Before the map is ready nothing is applied; onMapReady requests again.
		if (isAdded() && map != null) {
			// Marker i carries snippet i, matching the index into the list stored just below.
			if (cities != null && cities.size() > 0) {
				for (int i = 0; i < cities.size(); i++) {
					addCityMarker(cities.get(i), i);
				}
				this.cities = cities;
			} else {
				// An empty result removes all pins, while this.cities keeps the previous list.
				map.clear();
			}

			this.countryCount = countryCount;
			this.destinationCount = destinationCount;
			// Click handling is attached only here, so taps before the first result do nothing.
			shareButton.setOnClickListener(this);
			map.setOnMapClickListener(this);
			map.setOnMarkerClickListener(this);
			updateInformText(countryCount, destinationCount);
		}
	}
}
