/*
 * Pins on a map the destinations a user has been to and shows a line with the country and
 * destination counts. Nothing loads until the map is ready: onMapReady reads the user id, the
 * ownership flag and the first counts from the intent, then requests the list. Non-empty responses
 * go to handleResponse. showDestinations appends each destination to destinations and adds a
 * marker whose snippet holds its index, which onMarkerClick later uses to build the info window. A
 * RESULT_OK from a launched screen clears the map and the list and reloads them. For the owner it
 * also posts a profile-change event.
 */
package com.taldaro.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.m.model.ProfileHolders;
import com.taldaro.model.Destination;
import com.taldaro.media.CameraUtils;
import com.taldaro.media.ToastHelper;
import com.taldaro.dashboard.adapter.MapInfoAdapter;
import com.taldaro.event.EventBus;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ProfileHaveBeenMapActivity extends AbsProfileHaveBeenMapActivity implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener, RestfulListener {

	private GoogleMap map;
	private TextView informView;
	private String userId;
	/**
	 * This count comes from the last response shown and is passed to the share and add actions.
	 * The intent's dest_count only fills the summary text.
	 */
	private int destCount = 0;
	private ArrayList<Destination> destinations;
	private boolean isMyProfile = false;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.profile_havebeen_map_activity);
		destinations = new ArrayList<Destination>();
		informView = (TextView) findViewById(R.id.tv_havebeen_inform);

		// Without Play services the map is never requested, so onMapReady, and with it the first
		// request, never runs.
		if (FcmRegistration.isPlayServicesAvailable(this)) {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.f_map);
			mapFragment.getMapAsync(this);
		}
	}

	@Override
	public String getScreenName() {
		return "Profile-been";
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.step_in, R.anim.slide_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			map.clear();
			destinations.clear();
			// The list was cleared just above, so marker snippets built from the new response line
			// up with indices in destinations again. request ignores the size argument here.
			request(Integer.MIN_VALUE, false);

			if (isMyProfile) {
				EventBus.post(new ProfileHolders.ProfileChangeMarker());
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap != null) {
			map = googleMap;

			if (getIntent() != null) {
				userId = getIntent().getStringExtra("user_id");
				isMyProfile = getIntent().getBooleanExtra("is_my_profile", false);
				int countryCount = getIntent().getIntExtra("country_count", 0);
				int destCount = getIntent().getIntExtra("dest_count", 0);

				// The share and add controls are shown only on the user's own profile.
				findViewById(R.id.havebeen_menu_container).setVisibility((isMyProfile) ? View.VISIBLE : View.GONE);
				informView.setText(formatInformText(countryCount, destCount));
				request(Integer.MIN_VALUE, false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_my_havebeen_share:
				shareHaveBeen(destCount);
				break;

			case R.id.tv_havebeen_add:
				addHaveBeen(destCount);
				break;
		}
	}

	@Override
	public void onSuccess(String response) {
		if (!TextUtils.isEmpty(response)) {
			handleResponse(response);
		}
	}

	@Override
	public void onError(int errorCode, String defaultMessage) {
		if (errorCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
			showDestinations(null, null, 0, 0);
		}
		// Every error, a timeout included, also goes to the shared REST error handler.
		ApiRequests.handleRESTError(this, errorCode);
	}

	@Override
	protected void showDestinations(ArrayList<Destination> destinationList, String totalDest, int countryCount, int destCount) {
		// A null list, as passed on timeout or when offline, leaves the map and the text
		// unchanged.
		if (!isFinishing() && destinationList != null) {
			this.destCount = destCount;
			informView.setText(formatInformText(countryCount, destCount));
			for (int i = 0; i < destinationList.size(); i++) {
				Destination dest = destinationList.get(i);
				destinations.add(dest);
				// The tag is i, the index within this response. onMarkerClick uses it to index
				// destinations, which is empty before each load, so the tag matches the list
				// position.
				addMarker(dest, i);
			}

			if (destinations.size() > 0) {
				// The camera moves to the first destination in the list.
				map.animateCamera(CameraUtils.getCameraPosition(destinations.get(0).lat, destinations.get(0).lng));
			}
			// Marker and button clicks are wired only once a non-null list has been shown.
			map.setOnMarkerClickListener(this);

			findViewById(R.id.iv_my_havebeen_share).setOnClickListener(this);
			findViewById(R.id.tv_havebeen_add).setOnClickListener(this);
		}
	}

	@Override
	public void request(int size, boolean silent) {
		if (NetworkUtils.isConnected(this)) {
			ApiUrls.with(this).load(ApiUrls.Endpoints.PlaceEndpoints.iHaveBeen(userId)).listen(this).silently(silent).exe();
		} else {
			showDestinations(null, null, 0, 0);
			ToastHelper.networkError(this);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (destinations != null && destinations.size() > 0) {
			// The snippet is turned back into the index set in addMarker. For example, snippet "3"
			// selects destinations.get(3).
			int id = Integer.parseInt(marker.getSnippet());
			Destination dest = destinations.get(id);
			map.setInfoWindowAdapter(new MapInfoAdapter(getApplicationContext(), dest));
			marker.showInfoWindow();
		}
		// Returning false lets the map's default marker-click behaviour run after the info window
		// is set up.
		return false;
	}

	private void addMarker(Destination dest, int tag) {
		map.addMarker(new MarkerOptions().position(new LatLng(dest.lat, dest.lng))
				.title(markerTitle(dest))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.dashboard_havebeen_pin))
				.snippet(Integer.toString(tag)));
	}

	private String markerTitle(Destination dest) {
		// For example, country "Spain" and destination "Seville" give "Spain - Seville".
		return String.format("%s - %s", dest.country_name, dest.dest_name);
	}
}
