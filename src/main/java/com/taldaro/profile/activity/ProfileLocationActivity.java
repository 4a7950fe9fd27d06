/*
 * Lets the user search for a place by typing, pick one from a drop-down of predictions, see it
 * pinned on the map, and confirm it with a go button that posts a LocationInfo event and closes
 * the screen. Typing that does not shorten the text calls requestAutoComplete. Its answers come
 * back through onAutoCompleteReady or showSearchError, and both ignore any answer whose query no
 * longer matches the field. Picking a prediction writes its city name into the field with the
 * watcher detached, then moves the camera, redraws the single marker and shows the button.
 */
package com.taldaro.profile.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.m.model.ProfileHolders;
import com.taldaro.model.PlaceLocation;
import com.taldaro.event.EventBus;
import com.taldaro.profile.lib.LocationSearchPopup;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.CrashReporter;

import java.util.ArrayList;

public class ProfileLocationActivity extends AbsProfileLocationActivity implements OnMapReadyCallback,
		TextWatcher, View.OnClickListener, LocationSearchPopup.LocationSelectListener {

	/**
	 * A duration of 1 matches Toast.LENGTH_LONG.
	 */
	private static final int TOAST_DURATION = 1;
	private EditText searchEdit;
	private LocationSearchPopup locationPopup;

	private GoogleMap map;
	private MarkerOptions marker;
	private View goButton;

	private PlaceLocation selectedLocation;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.profile_location_activity);
		searchEdit = (EditText) findViewById(R.id.edit_profile_location_search);
		searchEdit.addTextChangedListener((TextWatcher) this);

		goButton = findViewById(R.id.profile_location_go);
		goButton.setOnClickListener(this);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.profile_location_map);
		mapFragment.getMapAsync(this);

		marker = new MarkerOptions();

		locationPopup = new LocationSearchPopup(this);
		locationPopup.setOnLocationListener(this);

		if (!isPlayServicesReady()) {
			Toast.makeText(this, R.string.update_google_play_service, TOAST_DURATION).show();
		}

		CrashReporter.init(this);
		AnalyticsTracker.init(this);

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text or a deletion closes the popup. For example, backspace gives before 1 and
		// count 0. Any other change searches on the whole current text.
		if (s == null || s.length() < 1 || count < before) {
			if (locationPopup != null && locationPopup.isShowing()) {
				locationPopup.dismiss();
			}
		} else if (s.length() >= 1 && count >= before) {
			requestAutoComplete(s.toString());
		}
	}

	@Override
	protected void showSearchError(String message, String key) {
		// Errors for an outdated query are ignored, so only the query still in the field is
		// reported.
		if (searchEdit.getText() != null && searchEdit.getText().toString().equals(key)) {
			if (locationPopup.isShowing()) {
				locationPopup.dismiss();
			}
			showDelayedToast(searchEdit, key, message);
		}
	}

	@Override
	protected void onAutoCompleteReady(ArrayList<PlaceLocation> predictions, String requestQuery) {
		// Predictions are shown only if the field still holds the text they were asked for. An
		// empty result gets a delayed "no result" toast instead.
		if (searchEdit.getText() != null && searchEdit.getText().toString().equals(requestQuery)) {
			if (predictions != null && predictions.size() > 0) {
				if (!locationPopup.isShowing()) {
					locationPopup.showAsDropDown(searchEdit);
				}
				locationPopup.setLocationList(predictions);
			} else {
				showDelayedToast(searchEdit, requestQuery, getString(R.string.destination_no_result, requestQuery));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CrashReporter.release(this);
		AnalyticsTracker.release(this);
	}

	private void showLocation(final EditText editText, String place) {
		if (place == null || editText == null) {
			return;
		}

		// Detaching the watcher stops this programmatic text from firing onTextChanged and
		// starting a new search.
		editText.removeTextChangedListener(this);
		editText.setText(place);
		editText.setSelection(place.length());
		// The watcher is re-added in a posted runnable, so it returns only after the current text
		// change has been handled.
		editText.post(new Runnable() {
			@Override
			public void run() {
				attachWatcher(editText);
			}
		});
	}

	private void attachWatcher(EditText editText) {
		editText.addTextChangedListener(this);
	}

	private void showDelayedToast(EditText editText, String requestQuery, String message) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The toast appears only if the text is unchanged two seconds later, so typing on
				// suppresses outdated messages.
				if (editText.getText().toString().equals(requestQuery)) {
					Toast toast = Toast.makeText(ProfileLocationActivity.this.getBaseContext(), message, Toast.LENGTH_LONG);
					// Centred on screen and raised 120 pixels.
					toast.setGravity(Gravity.CENTER, 0, -120);
					toast.show();
				}
			}
		}, 2000);
	}

	@Override
	public void onLocationSelected(PlaceLocation location) {
		selectedLocation = location;
		showLocation(searchEdit, selectedLocation.cityName);
		// If the map is not ready yet, the camera stays put and updateMarker also skips drawing.
		if (map != null) {
			CameraUpdate cu = getCameraUpdate(location.lat, location.lng);
			map.animateCamera(cu);
		}
		updateMarker();
		updateGoButton();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		if (googleMap != null) {
			map = googleMap;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.profile_location_go:
				// The go button is only made visible once a location is selected, so this holds a
				// value when the button is clicked.
				PlaceLocation placeLocation = selectedLocation;
				EventBus.post(new ProfileHolders.LocationInfo(placeLocation.lat, placeLocation.lng, placeLocation.cityName));
				finish();
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	private void updateMarker() {
		if (map != null) {
			// The map is cleared first, so only one marker is ever shown. The same MarkerOptions
			// is moved and added again.
			map.clear();
			marker.position(selectedLocation.getLatLng());
			map.addMarker(marker);
		}
	}

	private void updateGoButton() {
		if (selectedLocation != null) {
			goButton.setVisibility(View.VISIBLE);
		} else {
			goButton.setVisibility(View.GONE);
		}
	}
}
