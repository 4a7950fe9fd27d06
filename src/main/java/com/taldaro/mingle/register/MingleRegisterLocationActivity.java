/*
 * Map screen for picking a place. Once the map is ready, the device's last known location centres
 * the camera and gets a My Location marker. Pressing go, done or search starts a place search
 * behind a spinner, and matching predictions appear in a drop-down popup. Choosing one loads its
 * details, which fill the result panel and move the marker; tapping the panel finishes with that
 * place. One MarkerOptions is reused and the map is cleared before each add, so at most one marker
 * shows.
 */
package com.taldaro.mingle.register;

import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.device.KeyboardUtils;
import com.taldaro.model.PlaceDetails;
import com.taldaro.model.PlacePrediction;
import com.taldaro.mingle.register.popup.PlaceSearchPopup;
import com.taldaro.travalloon.R;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.CrashReporter;

import java.util.ArrayList;

public class MingleRegisterLocationActivity extends AbsMingleRegisterLocationActivity implements OnMapReadyCallback, View.OnClickListener, TextView.OnEditorActionListener, PlaceSearchPopup.PlaceSelectListener {

  /**
   * Stays null until onMapReady, and every map callback checks it.
   */
  private GoogleMap map;
  private MarkerOptions marker;

  private ArrayList<PlacePrediction> searchResults;
  private PlaceDetails selectedPlace;

  private EditText editSearch;
  private PlaceSearchPopup searcher;

  private RelativeLayout resultWrapper;
  private TextView resultNameView;
  private TextView resultAddressView;

  private ImmersiveSpinnerDialog loadingDialog;

  private void showNoResultToast(EditText editText, String query) {
    // Centred on screen and raised by 120 pixels.
    Toast toast = Toast.makeText(getBaseContext(), getString(R.string.destination_no_result, query), Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, -120);
    toast.show();
  }

  private void showSearchResults() {
    // Opens the popup under the search field only when there is at least one prediction.
    if ( null != searchResults && searchResults.size() > 0 ) {
      searcher.showAsDropDown(editSearch);
      searcher.setDestinationList(searchResults);
    }
  }

  /**
   * Relies on selectedPlace already being set; onSelectedLocationReady assigns it before calling
   * here.
   */
  private void updateSelectedMarker() {
    if ( null != map ) {
      map.clear();
      if ( null != marker ) {
        marker.title(selectedPlace.name);
        marker.position(selectedPlace.getLocation());
        map.addMarker(marker);
      }
    }
  }

  @Override
  public void onAutoCompleteReady(ArrayList<PlacePrediction> predictions, String query) {
    // A result for a query that no longer matches the search field is discarded, so a reply to an
    // older query cannot replace newer ones.
    if ( editSearch.getText().toString().equals(query) ) {
      if ( null != predictions && predictions.size() > 0 ) {
        searchResults = predictions;
        showSearchResults();
      }
      else {
        showNoResultToast(editSearch, query);
      }
      if ( loadingDialog.isShowing() ) {
        loadingDialog.dismiss();
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch ( v.getId() ) {
      case R.id.location_search_result_wrapper:
        // Tapping the result panel finishes with the place whose details were last shown.
        finishWithPlace(selectedPlace);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    super.setContentView(R.layout.ask_register_location_activity);
    editSearch = (EditText) findViewById(R.id.edit_location_search);
    editSearch.setOnEditorActionListener(this);

    searcher = new PlaceSearchPopup(this);
    searcher.setOnLocationListener(this);

    resultWrapper = (RelativeLayout)findViewById(R.id.location_search_result_wrapper);
    resultWrapper.setOnClickListener(this);
    resultNameView = (TextView)findViewById(R.id.tv_location_search_result);
    resultAddressView = (TextView)findViewById(R.id.tv_location_search_result_detail);

    loadingDialog = new ImmersiveSpinnerDialog(this);

    marker = new MarkerOptions();

    // Without Play services the map is never requested, so map stays null and every map-dependent
    // callback does nothing.
    if ( isPlayServicesAvailable() ) {
      SupportMapFragment mapFragment
          = (SupportMapFragment)getSupportFragmentManager()
          .findFragmentById(R.id.location_map);
      mapFragment.getMapAsync(MingleRegisterLocationActivity.this);
    }
    else {
      Toast.makeText(this, R.string.update_google_play_service, Toast.LENGTH_LONG).show();
    }

    CrashReporter.init(this);
  }

  @Override
  protected void onDestroy() {
    // The spinner and popup are dismissed before super.onDestroy so no window stays attached to
    // the finished activity.
    if ( null != loadingDialog && loadingDialog.isShowing() ) {
      loadingDialog.dismiss();
    }
    if ( null != searcher && searcher.isShowing() ) {
      searcher.dismiss();
    }
    super.onDestroy();
    CrashReporter.release(this);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    switch ( actionId ) {
      case EditorInfo.IME_ACTION_GO:
      case EditorInfo.IME_ACTION_DONE:
      case EditorInfo.IME_ACTION_SEARCH:
        String query = v.getText().toString();
        searchPlaces(query);
        // Any spinner still showing from an earlier search is closed before it is shown again.
        if (loadingDialog.isShowing()) {
          loadingDialog.dismiss();
        }
        loadingDialog.show();
        return true;

      default:
        // Other actions return false so the editor's default handling still applies.
        return false;
    }
  }

  @Override
  public void onLocationReady(Location location) {
    if ( null != map ) {
      map.animateCamera(buildCameraPosition(location.getLatitude(), location.getLongitude()));
      showMyLocationMarker(location);
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
    // Location is requested only once the map exists, because onLocationReady draws on it.
    if ( null != googleMap ) {
      map = googleMap;
      requestLastKnownLocations();
    }
  }

  @Override
  public void onPlaceSelected(PlacePrediction prediction) {
    requestPlaceDetails(prediction);
  }

  @Override
  public void onSelectedLocationReady(PlaceDetails placeDetails) {
    // If the map is not ready, the details are dropped and selectedPlace keeps its earlier value.
    if ( null != map ) {
      KeyboardUtils.close(this, editSearch);
      resultWrapper.setVisibility(View.VISIBLE);
      resultNameView.setText(placeDetails.name);
      resultAddressView.setText(placeDetails.address);
      selectedPlace = placeDetails;

      map.animateCamera(buildCameraPosition(placeDetails.lat, placeDetails.lng));
      updateSelectedMarker();
    }
  }

  private void showMyLocationMarker(Location location) {
    // Reuses the single marker; clearing the map first removes any selected-place marker.
    if ( null != marker ) {
      marker.title("My Location");
      marker.position(new LatLng(location.getLatitude(), location.getLongitude()));
      map.clear();
      map.addMarker(marker);
    }
  }
}
