/*
 * Shows a map of the book's location bookmarks, grouped into clusters, plus a marker at the
 * device's position. onCreate checks Play services and, when the intent carries add_point, reads a
 * saved camera position and asks for the map. onMapReady then loads the bookmarks, wires the
 * cluster manager, starts location requests, and either restores the saved camera or fits all
 * places in view. Tapping a marker sets the info window text, and tapping the window opens
 * NearbyPlacesDialog. A PageJump event on the event bus ends the activity, returning the current
 * camera as its result.
 */
package com.taldaro.viewer.location;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.data.BookPageData;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.info.LocationBookmark;
import com.taldaro.wrapper.AnalyticsTracker;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyLocation extends FragmentActivity implements LocationListener, OnMapReadyCallback,
		com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<PlaceItem>, com.google.maps.android.clustering.ClusterManager.OnClusterInfoWindowClickListener<PlaceItem>, com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<PlaceItem>,
		com.google.maps.android.clustering.ClusterManager.OnClusterItemInfoWindowClickListener<PlaceItem> {

	/**
	 * Title of the marker at the device's position.
	 */
	private static final String PIN_TITLE = "I'm here!";

	/**
	 * Request code handed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_REQUEST_CODE = 9000;

	/**
	 * Created in onCreate and filled in onMapReady.
	 */
	private ArrayList<PlaceItem> places;
	private com.google.maps.android.clustering.ClusterManager<PlaceItem> clusterManager;
	private GoogleMap googleMap;
	/**
	 * Options and live marker for the device position. Both stay null until the first location
	 * arrives, then are reused to move the marker.
	 */
	private MarkerOptions currentMarker;
	private Marker currentMapMarker;

	/**
	 * Saved camera target from the intent. -200 lies outside any valid latitude or longitude and
	 * marks "not given".
	 */
	private double latitude;
	private double longitude;
	private float zoom;

	private boolean isPlayServicesAvailable() {
		// Zero is ConnectionResult.SUCCESS.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
	}

	private void setupClusterManager() {
		// Without a place list there is nothing to cluster, and the map listeners stay unset.
		if (places == null) {
			return;
		}

		clusterManager = new com.google.maps.android.clustering.ClusterManager<PlaceItem>(this, googleMap);
		clusterManager.setRenderer(new ClusterRenderer(this, googleMap, clusterManager));

		// The cluster manager takes over the map's camera, click and info window callbacks, so it
		// can re-cluster on zoom and route clicks to the listeners set below.
		googleMap.setOnCameraChangeListener(clusterManager);
		googleMap.setOnMarkerClickListener(clusterManager);
		googleMap.setOnInfoWindowClickListener(clusterManager);
		googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
		clusterManager.setOnClusterClickListener(this);
		clusterManager.setOnClusterInfoWindowClickListener(this);
		clusterManager.setOnClusterItemClickListener(this);
		clusterManager.setOnClusterItemInfoWindowClickListener(this);

		clusterManager.addItems(places);
		// Items are added after the renderer and listeners are in place, then clustered once.
		clusterManager.cluster();
	}

	private void animateToFitPlaces() {
		// Posted so the camera move runs after the current callback returns; the
		// bounds-with-padding update needs a map that has been laid out.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				if (places != null && places.size() > 0) {
					googleMap.animateCamera(buildBoundsUpdate());
				}
			}

		});
	}

	private void requestLocationUpdates() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		List<String> providers = locationManager.getAllProviders();
		// Consumes the provider list from the front. For each provider, one fresh fix is requested
		// with this activity as listener. The last known fix is applied at once so the marker can
		// appear early; a null fix is ignored in onLocationChanged.
		while (providers != null && providers.size() > 0) {
			String provider = providers.remove(0);
			locationManager.requestSingleUpdate(provider, this, null);

			Location location = locationManager.getLastKnownLocation(provider);
			onLocationChanged(location);
		}
	}

	private void loadMapData() {
		List<LocationBookmark> mapData = BookPageData.getMapData();

		// One PlaceItem per bookmark, appended to the list created in onCreate.
		for (LocationBookmark bookmark : mapData) {
			places.add(new PlaceItem(bookmark));
		}
	}

	private void showPlayServicesError() {
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MyLocation.this);
		// Only recoverable errors get a dialog, and cancelling it closes the activity. Other
		// errors show no dialog.
		if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
			GooglePlayServicesUtil.showErrorDialogFragment(errorCode, MyLocation.this, PLAY_SERVICES_REQUEST_CODE,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							MyLocation.this.finish();
						}
					});
		}
	}

	@Override
	public boolean onClusterClick(com.google.maps.android.clustering.Cluster<PlaceItem> cluster) {
		Collection<PlaceItem> items = cluster.getItems();
		int itemCount = items.size();
		// The first item's title stands for the whole cluster, and the item count is passed on for
		// the "+ N places" text.
		String title = items.iterator().next().title;

		// Set on each click, so the info window shown next for cluster markers uses this cluster's
		// title and count. Returning false keeps the library's default click handling.
		clusterManager.getClusterMarkerCollection().setOnInfoWindowAdapter(
				new ClusterInfoWindowAdapter(this, title, itemCount));

		return false; // remain default action
	}

	@Override
	public void onClusterInfoWindowClick(com.google.maps.android.clustering.Cluster<PlaceItem> cluster) {
		// Every place in the tapped cluster is listed in the dialog.
		ArrayList<PlaceItem> items = (ArrayList<PlaceItem>) cluster.getItems();
		NearbyPlacesDialog nearbyPlacesDialog = new NearbyPlacesDialog(this, items);
		nearbyPlacesDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.viewer_location);

		if (isPlayServicesAvailable()) {
			Intent intent = getIntent();

			places = new ArrayList<PlaceItem>();

			FragmentManager fragmentManager = getSupportFragmentManager();
			SupportMapFragment myLocation = (SupportMapFragment) fragmentManager
					.findFragmentById(R.id.my_location);

			// The map is requested only when add_point is true; otherwise onMapReady is never
			// triggered from here.
			if (intent != null && intent.getBooleanExtra("add_point", false)) {
				// Missing coordinates default to the -200 sentinel, and a missing zoom to 0.
				latitude = intent.getDoubleExtra("latitude", -200);
				longitude = intent.getDoubleExtra("longitude", -200);
				zoom = intent.getFloatExtra("zoom", 0);

				myLocation.getMapAsync(this);
			}

			AnalyticsTracker.init(this);
			// Registration lets onPageJump receive events; onDestroy undoes it.
			EventBus.register(this);
		} else {
			showPlayServicesError();
		}
	}

	@Override
	public void onDestroy() {
		// After the superclass teardown, pending single location requests are cancelled, and the
		// tracker and event bus registrations from onCreate are released.
		super.onDestroy();

		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		AnalyticsTracker.release(this);
		EventBus.unregister(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			updateCurrentMarker(latLng);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap != null) {
			this.googleMap = googleMap;
			this.googleMap.setMyLocationEnabled(true);

			this.googleMap.getUiSettings().setZoomControlsEnabled(true);
			this.googleMap.getUiSettings().setMapToolbarEnabled(false);

			// Order matters. places must be filled before the cluster manager adds them, and
			// googleMap must be set before requestLocationUpdates, whose callbacks add a marker to
			// the map.
			loadMapData();

			setupClusterManager();
			requestLocationUpdates();

			// A saved position moves the camera there without animation and skips fitting the
			// places.
			if (latitude != -200 && longitude != -200) {
				this.googleMap.moveCamera(buildCameraUpdate());
				return;
			}

			animateToFitPlaces();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@com.squareup.otto.Subscribe
	public void onPageJump(States.PageJump range) {
		// Sends the camera target and zoom back under the same keys onCreate reads, so the caller
		// can reopen the map at this view. The activity then closes.
		CameraPosition cameraPosition = googleMap.getCameraPosition();

		Intent data = new Intent();
		data.putExtra("latitude", cameraPosition.target.latitude);
		data.putExtra("longitude", cameraPosition.target.longitude);
		data.putExtra("zoom", cameraPosition.zoom);
		setResult(RESULT_OK, data);
		MyLocation.this.finish();
	}

	private void updateCurrentMarker(LatLng latLng) {
		// The first fix creates the marker; later fixes move both the options and the live marker.
		if (currentMarker == null) {
			currentMarker = new MarkerOptions();
			currentMarker.position(latLng);
			currentMarker.title(PIN_TITLE);
			currentMapMarker = googleMap.addMarker(currentMarker);
		} else {
			currentMarker.position(latLng);
			currentMapMarker.setPosition(latLng);
		}
	}

	private CameraUpdate buildBoundsUpdate() {
		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// The bounds grow to include every place, and the camera is fitted to them with 250 px
		// padding. This is called only with a non-empty list, because build() needs at least one
		// point.
		for (final PlaceItem place : places) {
			builder.include(place.getPosition());
		}

		return CameraUpdateFactory.newLatLngBounds(builder.build(), 250);
	}

	private CameraUpdate buildCameraUpdate() {
		final CameraPosition.Builder builder = new CameraPosition.Builder().target(
				new LatLng(latitude, longitude)).zoom(zoom);

		return CameraUpdateFactory.newCameraPosition(builder.build());
	}

	@Override
	public boolean onClusterItemClick(PlaceItem item) {
		// A single item uses count 1, so the window shows just its title.
		clusterManager.getMarkerCollection().setOnInfoWindowAdapter(
				new ClusterInfoWindowAdapter(MyLocation.this, item.title, 1));
		return false; // remain default action
	}

	@Override
	public void onClusterItemInfoWindowClick(PlaceItem item) {
		// The dialog takes a list, so the single place is wrapped in one.
		ArrayList<PlaceItem> items = new ArrayList<PlaceItem>();
		items.add(item);
		NearbyPlacesDialog nearbyPlacesDialog = new NearbyPlacesDialog(this, items);
		nearbyPlacesDialog.show();
	}
}
