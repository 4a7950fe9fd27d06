/*
 * Watch home screen: a map of cities with video clusters, a scoreboard child fragment, and a
 * horizontally scrolling featured curation list inside a drag layout. About 1.2 seconds after the
 * view is created, loading starts. When Play Services are available, it shows a loading dialog,
 * positions the camera and fetches the scoreboard, whose cities feed the cluster manager once the
 * map is ready. Curations load in pages through onSeeMore and are merged without duplicates.
 * Clicking a cluster zooms to its bounds, clicking a city opens its info window, and clicking that
 * window opens the city's clips.
 */
package com.taldaro.watch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.taldaro.media.LoadingDialogs;
import com.taldaro.media.Navigator;
import com.taldaro.model.CityLocation;
import com.taldaro.model.PlaceLocation;
import com.taldaro.model.Playlist;
import com.taldaro.dashboard.DashboardPrefs;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;
import com.taldaro.view.SensitiveRecyclerView;
import com.taldaro.watch.adapter.HomeFeaturedAdapter;
import com.taldaro.watch.adapter.InfoWindowAdapter;
import com.taldaro.watch.report.ReportGuideActivity;
import com.taldaro.watch.ui.ClusterIconRenderer;
import com.taldaro.watch.view.FeaturedDragLayout;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Locale;

public class WatchHomeFragment extends WatchBaseFragment implements OnMapReadyCallback,
                                                                    View.OnTouchListener,
                                                                    View.OnClickListener,
                                                                    SensitiveRecyclerView.SeeMoreListener,
                                                                    ClusterManager.OnClusterClickListener<CityLocation>,
                                                                    ClusterManager.OnClusterItemClickListener<CityLocation>,
                                                                    ClusterManager.OnClusterItemInfoWindowClickListener<CityLocation> {

	/**
	 * Milliseconds given to animateCamera when zooming into a clicked cluster.
	 */
	private static final int CLUSTER_ANIMATION_DURATION = 320;

	/**
	 * Separate from the base class field of the same name; this one is set in onViewCreated.
	 */
	private Context context;
	private ProgressDialog loadingDialog;

	private GoogleMap map;
	private ClusterManager<CityLocation> clusterManager;
	private WatchScoreboardFragment scoreboardFragment;

	private View featuredTitleView;
	private SensitiveRecyclerView featuredList;
	private FeaturedDragLayout dragLayout;
	private HomeFeaturedAdapter featuredAdapter;
	private ArrayList<Playlist> curations;
	/**
	 * Next offset for curation paging; it grows by the size of each page received.
	 */
	private int curationsOffset;
	private float featuredScrollOffset;

	@Override
	public String getScreenName() {
		return "Watch";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.watch, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		setHasOptionsMenu(true);
		context = getActivity();

		curations = new ArrayList<>();
		curationsOffset = 0;

		// handle touch event to hide/show board
		v.findViewById(R.id.map_touch_observer).setOnTouchListener(this);

		// show featured
		featuredTitleView = v.findViewById(R.id.tv_watch_home_featured);
		v.findViewById(R.id.tv_watch_home_featured_more).setOnClickListener(this);
		View upload = v.findViewById(R.id.watch_upload_video);
		// The upload button shows only on non-phone devices whose locale language is not zh and
		// whose is_build_type_zh flag is false.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ||
				getResources().getBoolean(R.bool.is_build_type_zh) ||
				ScreenUtils.isPhone(context)) {
			upload.setVisibility(View.GONE);
		} else {
			upload.setVisibility(View.VISIBLE);
		}
		upload.setOnClickListener(this);

		dragLayout = (FeaturedDragLayout) v.findViewById(R.id.watch_featured_drag_layout);

		scoreboardFragment = (WatchScoreboardFragment) getChildFragmentManager().findFragmentById(R.id.f_scoreboard);

		// Without Play Services the map is never requested, so map and clusterManager stay null.
		if (FcmRegistration.isPlayServicesAvailable(getActivity())) {
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.f_map);
			mapFragment.getMapAsync(this);
		}

		featuredAdapter = new HomeFeaturedAdapter(context);
		featuredList = (SensitiveRecyclerView) v.findViewById(R.id.watch_home_featured_list);
		featuredList.setHasFixedSize(true);
		featuredList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		featuredList.setAdapter(featuredAdapter);
		featuredList.setOnSeeMoreListener(this);

		// The first loads run after a 1200 ms delay, and isAdded skips them if the fragment was
		// removed in the meantime. Curations load even without Play Services, but the dialog,
		// start position and scoreboard need Play Services.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					if (FcmRegistration.isPlayServicesAvailable(getActivity())) {
						loadingDialog = LoadingDialogs.show(context, R.string.watch_home_loading_message, true);

						moveToStartLocation();
						loadScoreboard();
					}

					loadCurations(0);
				}
			}
		}, 1200);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.watch_home_menu, menu);
		// Only the language check hides the menu upload item, unlike the button, which is also
		// hidden on phones and zh builds.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
			menu.findItem(R.id.menu_watch_upload).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_watch_serach:
				Navigator.watchSearch(context);
				getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
				break;
			case R.id.menu_watch_upload:
				startActivity(new Intent(context, ReportGuideActivity.class));
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.map_touch_observer: {
				// Any touch on the map observer slides the drag layout with false, the opposite of
				// the true used when curations arrive. Returning false lets the touch continue to
				// the map.
				dragLayout.smoothSlideViewTo(false);
				break;
			}
		}
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_watch_home_featured_more: {
				showFeaturedMore();
				break;
			}
			case R.id.watch_upload_video: {
				startActivity(new Intent(context, ReportGuideActivity.class));
				break;
			}
		}
	}

	@Override
	public void onSeeMore() {
		featuredList.startLoading();
		// curationsOffset counts every curation returned so far, duplicates included, and serves
		// as the next offset.
		loadCurations(curationsOffset);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap != null) {
			map = googleMap;
			// The cluster manager is created only here, so scoreboard cities that arrive before
			// the map is ready are not added to it.
			clusterManager = new ClusterManager<>(context, map);

			ClusterIconRenderer clusterRenderer = new ClusterIconRenderer(context, map, clusterManager);
			clusterManager.setRenderer(clusterRenderer);

			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setMapToolbarEnabled(false);
			// The cluster manager receives camera, marker and info window events, so it can
			// recluster on zoom and route clicks to the listeners set below.
			map.setOnCameraChangeListener(clusterManager);

			map.setOnMarkerClickListener(clusterManager);
			map.setOnInfoWindowClickListener(clusterManager);
			// Info windows come from the marker manager, which defers to the adapter that
			// onClusterItemClick installs on the marker collection.
			map.setInfoWindowAdapter(clusterManager.getMarkerManager());

			clusterManager.setOnClusterClickListener(this);
			clusterManager.setOnClusterItemClickListener(this);
			clusterManager.setOnClusterItemInfoWindowClickListener(this);

			applyMapPadding();
		}
	}

	@Override
	protected void onScoreboardLoaded(WatchScoreboardFragment.ScoreboardItem scoreboard, ArrayList<CityLocation> clusterItems) {
		if (isAdded()) {
			// The scoreboard and clusters update only when both values were parsed. The dialog is
			// dismissed either way while the fragment is added, including for the nulls sent on
			// error or when offline.
			if (scoreboard != null && clusterItems != null) {
				scoreboardFragment.set(scoreboard);
				if (clusterManager != null) {
					clusterManager.addItems(clusterItems);
					clusterManager.cluster();
				}
			}

			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onCurationsLoaded(ArrayList<Playlist> curations) {
		if (isAdded() && curations != null) {
			// An empty page, such as the one delivered for error 1011, turns off further see-more
			// loading.
			featuredList.setHasMore(curations.size() != 0);
			// For example, two pages of 10 with 3 repeats in the second give an offset of 20 but a
			// list of 17.
			curationsOffset += curations.size();

			for (Playlist curation : curations) {
				// The duplicate check relies on Playlist equality and scans the whole accumulated
				// list for each new item.
				if (!this.curations.contains(curation)) this.curations.add(curation);
			}

			// The adapter gets the whole accumulated list, not just the new page.
			featuredAdapter.setCurations(this.curations);
			featuredAdapter.notifyDataSetChanged();

			featuredTitleView.setEnabled(true);
			dragLayout.smoothSlideViewTo(true);
		}

		// This runs even for null results or a detached fragment, so the list's loading state
		// always ends.
		featuredList.finishLoading();
	}

	@Override
	protected void moveCamera(double lat, double lng) {
		// Camera moves are ignored until onMapReady has set map, so location fixes that arrive
		// earlier are dropped.
		if (map != null) {
			map.animateCamera(buildCameraUpdate(lat, lng));
		}
	}

	@Override
	public boolean onClusterClick(Cluster<CityLocation> cluster) {
		// Returning true consumes the click, so the cluster manager's default handling does not
		// also run.
		map.animateCamera(buildBoundsUpdate(cluster.getItems().iterator()), CLUSTER_ANIMATION_DURATION, null);
		return true;
	}

	@Override
	public boolean onClusterItemClick(CityLocation cityLocation) {
		// Returning false keeps the default marker behaviour, so the info window opens with the
		// adapter just installed for this city.
		clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new InfoWindowAdapter(context, cityLocation));
		return false;
	}

	@Override
	public void onClusterItemInfoWindowClick(CityLocation cityLocation) {
		openWatchClip(cityLocation);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The camera centre saved here is what moveToStartLocation restores the next time the view
		// is created. super runs first and stops location updates.
		if (map != null) saveLocation(map.getCameraPosition().target);
		if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
	}

	private void moveToStartLocation() {
		LatLng savedLocation = loadSavedLocation();
		// Start position priority: the saved map centre, then the dashboard destination, then live
		// device location.
		PlaceLocation denpasarLocation = DashboardPrefs.getLocation(getActivity(), "destination");

		if (savedLocation != null) moveCamera(savedLocation.latitude, savedLocation.longitude);
		else if (denpasarLocation != null) moveCamera(denpasarLocation.lat, denpasarLocation.lng);
		else requestLocationUpdates();
	}

	private boolean mapPaddingApplied = false;

	private void applyMapPadding() {
		// Each pass reposts itself to the handler until the drag layout has a size. It then pads
		// the bottom of the map by the layout's height, so the map controls sit above that area.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// retry until the drag layout has been measured
				if (dragLayout.getWidth() <= 0 || dragLayout.getHeight() <= 0) applyMapPadding();
				else {
					map.setPadding(0, 0, 0, dragLayout.getHeight());
				}
			}
		});
	}
}
