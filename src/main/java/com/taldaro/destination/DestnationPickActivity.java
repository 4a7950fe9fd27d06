/*
 * Screen where the user sets a start place and a destination in one of three ways: by typing into
 * two fields with a suggestion dropdown, from the device position, or by taking server defaults.
 * Text typed into the focused field is searched through the base class. Results come back to the
 * callbacks here, which ignore them once the field's text has changed. homePlace and
 * destinationPlace hold the picks, and each change redraws the map markers and updates the
 * buttons. Go, Skip, or Back from a first-time user with a pick missing posts a RouteHolder with
 * both places on the event bus and finishes. Skip and that Back first fill any gaps from the
 * server's defaults.
 */
package com.taldaro.destination;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldaro.device.ScreenUtils;
import com.taldaro.event.EventBus;
import com.taldaro.model.DestinationInfo;
import com.taldaro.model.PlaceLocation;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.util.PermissionUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.util.ArrayList;

/**
 * Acts as its own listener for map readiness, focus, text edits, popup picks, clicks and keys, so
 * all user input arrives through the methods below.
 */
public class DestnationPickActivity extends AbsDestinationPickActivity implements OnMapReadyCallback,
        View.OnFocusChangeListener, TextWatcher,
        DestinationPopup.OnDestinationListener, View.OnClickListener, View.OnKeyListener {
    /**
     * Intent extra keys: a boolean flag for a first-time user, which defaults to true when absent,
     * and parcelable places that prefill the two fields.
     */
    public static final String EXTRA_DESTINATION    = "destination";
    public static final String EXTRA_HOME           = "home";
    public static final String EXTRA_NEWBIE         = "newbie";

    private static final int DEFAULT_FIELD = FIELD_FROM;
    /**
     * Each new search resets retriesLeft to this value, so one search can be retried up to five
     * times after over-limit replies before an error toast is shown.
     */
    private static final int MAX_RETRY_COUNT = 5;

    private PlaceLocation homePlace;
    private PlaceLocation destinationPlace;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;
    private MarkerOptions homeMarker;
    private MarkerOptions destinationMarker;

    private EditText fromInput;
    private EditText toInput;
    private View inputWrapper;
    private View backgroundView;
    private View guideMessage;
    private View goButton;
    private View skipButton;

    private DestinationPopup suggestionPopup;
    /**
     * Top margin, read from resources, that the input wrapper moves to once the guide is out of
     * the way.
     */
    private int guideTopMargin = 0;
    /**
     * The field that last gained focus. It routes searches, popup picks and spinners to the from
     * or the to side.
     */
    private int activeField = DEFAULT_FIELD;
    private boolean isNewbie = true;
    private int retriesLeft;

    /**
     * Last non-empty result list, shown again when Enter is pressed.
     */
    private ArrayList<PlaceLocation> suggestions;

    private ImmersiveSpinnerDialog loadingDialog;

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Shows the service's error only if the field still holds the failed text, and closes the
     * dropdown first. The toast itself waits two seconds and is dropped if the text changes in the
     * meantime.
     */
    @Override
    public void onAutoCompleteFailed(String errorMessage, final String query, int textField) {
        if (!isFinishing()) {
            final EditText textBox = (FIELD_FROM == textField) ? fromInput : toInput;
            if (textBox.getText() != null && textBox.getText().toString().equals(query)) {
                if (suggestionPopup.isShowing()) {
                    suggestionPopup.dismiss();
                }
                showDelayedToast(textBox, query, errorMessage);
            }
        }
    }

    @Override
    public void onAutoCompleteOverLimit(final String query, final int textField) {
        if (!isFinishing()) {
            final EditText textBox = (FIELD_FROM == textField) ? fromInput : toInput;
            if (textBox.getText() != null && textBox.getText().toString().equals(query)) {
                if (suggestionPopup.isShowing()) {
                    suggestionPopup.dismiss();
                }

                // Waits one second and asks the geocoder again for the same text. Starting from 5,
                // five replies in a row each spend one retry, and a sixth over-limit reply ends in
                // the error toast instead.
                if (retriesLeft > 0) {
                    --retriesLeft;
                    textBox.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            geocodeAddress(query, textField);
                        }
                    }, 1000);
                } else {
                    showDelayedToast(textBox, query, getString(R.string.http_codes_internal_server_error));
                }
            }
        }
    }

    /**
     * Only results for the text still in the field are shown. The popup is opened first, then
     * given the list, which is also kept in suggestions for Enter. An empty list shows a delayed
     * no-result toast instead.
     */
    @Override
    public void onAutoCompleteReady(ArrayList<PlaceLocation> results, String query, int textField) {
        if (!isFinishing()) {
            EditText textBox = (FIELD_FROM == textField) ? fromInput : toInput;
            if (textBox.getText() != null && textBox.getText().toString().equals(query)) {
                if (results != null && results.size() > 0) {
                    if (!isFinishing() && !suggestionPopup.isShowing()) {
                        suggestionPopup.showAsDropDown(textBox);
                    }
                    suggestionPopup.setDestinationList(results);
                    suggestions = results;
                } else {
                    showDelayedToast(textBox, query, getString(R.string.destination_no_result, query));
                }
            }
        }
    }

    /**
     * A first-time user leaving with either place unset does not simply go back. Instead the
     * server defaults are requested, and onFeaturedLocationReady fills the gaps, posts the route
     * and finishes.
     */
    @Override
    public void onBackPressed() {
        if (isNewbie && (homePlace == null || destinationPlace == null)) {
            loadingDialog = new ImmersiveSpinnerDialog(this);
            loadingDialog.show();
            requestFeaturedLocations();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Go does nothing until both places are set.
            case R.id.destination_go:
                if (homePlace != null && destinationPlace != null) {
                    EventBus.post(new ViewSettings.RouteHolder(homePlace, destinationPlace));
                    hideKeyboard(FIELD_FROM == activeField ? fromInput : toInput);
                    finish();
                }
                break;
            // Skip keeps any picks already made and lets onFeaturedLocationReady fill the rest and
            // finish.
            case R.id.destination_skip:
                if (!isFinishing()) {
                    loadingDialog = new ImmersiveSpinnerDialog(this);
                    loadingDialog.show();
                }
                hideKeyboard(FIELD_FROM == activeField ? fromInput : toInput);
                requestFeaturedLocations();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.destination_set);

        // The launching intent must carry extras, since they are read without a null check.
        // Missing keys give true for the newbie flag and null for the places.
        Bundle extras = getIntent().getExtras();
        guideTopMargin = (int) getResources().getDimension(R.dimen.destination_guide_top_enabled);
        isNewbie        = extras.getBoolean(EXTRA_NEWBIE, true);
        homePlace       = extras.getParcelable(EXTRA_HOME);
        destinationPlace = extras.getParcelable(EXTRA_DESTINATION);

        suggestionPopup = new DestinationPopup(this);
        suggestionPopup.setOnDestinationListener(this);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map);
        mapFragment.getMapAsync(this);

        homeMarker = new MarkerOptions();
        homeMarker.title("Home");

        destinationMarker = new MarkerOptions();
        destinationMarker.title("Destination");

        goButton = findViewById(R.id.destination_go);
        goButton.setOnClickListener(this);

        skipButton = findViewById(R.id.destination_skip);
        skipButton.setOnClickListener(this);

        backgroundView = findViewById(R.id.destination_set_bg);
        guideMessage = findViewById(R.id.destination_guide_message);
        inputWrapper = findViewById(R.id.destination_input_wrapper);

        // The base class casts these backgrounds to AnimationDrawable, so they are set here before
        // any request can start.
        fromSpinner = (ImageView) findViewById(R.id.destination_from_spinner);
        fromSpinner.setBackgroundResource(R.drawable.spinner);

        toSpinner = (ImageView) findViewById(R.id.destination_to_spinner);
        toSpinner.setBackgroundResource(R.drawable.spinner);

        fromInput = (EditText) findViewById(R.id.destination_from_name);
        // The fields are prefilled before this activity is added as their text watcher, so
        // prefilling does not trigger a search.
        fromInput.setText(homePlace != null ? homePlace.cityName : null);
        fromInput.setOnFocusChangeListener(this);
        fromInput.addTextChangedListener(this);
        fromInput.setOnKeyListener(this);

        toInput = (EditText) findViewById(R.id.destination_to_name);
        toInput.setText(destinationPlace != null ? destinationPlace.cityName : null);
        toInput.setOnFocusChangeListener(this);
        toInput.addTextChangedListener(this);
        toInput.setOnKeyListener(this);


        // A first-time user sees the Skip button and gets the current position requested, after a
        // runtime prompt on API 23 and later if fine location is not yet granted. Other users get
        // the guide and background hidden, the first empty field focused, and markers for the
        // places from the extras.
        if (isNewbie) {
            skipButton.setVisibility(View.VISIBLE);
            if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, PermissionUtils.REQ_ACCESS_LOCATION);
            } else {
                requestCurrentLocation();
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputWrapper.getLayoutParams();
            layoutParams.topMargin = guideTopMargin;

            backgroundView.setVisibility(View.GONE);
            guideMessage.setVisibility(View.GONE);
            inputWrapper.setLayoutParams(layoutParams);
            if (homePlace == null) {
                fromInput.requestFocus();
            } else if (destinationPlace == null) {
                toInput.requestFocus();
            }

            updateMapMarkers();
        }

        // A result of 0 is ConnectionResult.SUCCESS. Otherwise only a centered toast is shown and
        // the screen stays usable.
        if (!isPlayServicesAvailable()) {
            Toast toast = Toast.makeText(this, R.string.update_google_play_service, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private boolean isPlayServicesAvailable() {
        return com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0;
    }

    /**
     * A resolved position replaces homePlace, even one passed in the extras. It is written through
     * setFieldText so it does not start a search.
     */
    @Override
    public void onCurrentLocationReady(PlaceLocation location) {
        if (location != null) {
            homePlace = location;

            if (googleMap != null) {
                googleMap.animateCamera(cameraAt(location.lat, location.lng));
            }
            updateMapMarkers();
            updateButtons();
            setFieldText(fromInput, homePlace.cityName);
        }
    }

    /**
     * A dropdown pick goes into the place slot of whichever field last had focus.
     */
    @Override
    public void onDestinationSelected(PlaceLocation location) {
        if (FIELD_FROM == activeField) {
            homePlace = location;
            setFieldText(fromInput, homePlace.cityName);
        } else {
            destinationPlace = location;
            setFieldText(toInput, destinationPlace.cityName);
        }

        // Update map
        if (googleMap != null) {
            googleMap.animateCamera(cameraAt(location.lat, location.lng));
        }
        updateMapMarkers();
        updateButtons();
    }

    /**
     * Only places the user has not set are taken from the defaults, so picks made earlier survive
     * Skip or Back.
     */
    @Override
    public void onFeaturedLocationReady(DestinationInfo home, DestinationInfo destination) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (homePlace == null) {
            homePlace = new PlaceLocation(home);
        }
        if (destinationPlace == null) {
            destinationPlace = new PlaceLocation(destination);
        }
        EventBus.post(new ViewSettings.RouteHolder(homePlace, destinationPlace));
        finish();
    }

    /**
     * Every focus gain on either field records activeField. For a first-time user it also waits
     * 320 ms, then moves the guide message and the background on y using the negative screen
     * height. When the background's move finishes, the input wrapper is moved using guideTopMargin
     * and the background is hidden. This runs on each focus gain, not only the first.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int textFieldId = view.getId();
        if (hasFocus) {
            if (R.id.destination_from_name == textFieldId) {
                activeField = FIELD_FROM;
            } else if (R.id.destination_to_name == textFieldId) {
                activeField = FIELD_TO;
            }
        }

        if (((R.id.destination_from_name == textFieldId) || (R.id.destination_to_name == textFieldId))
                && isNewbie && hasFocus) {
            final int height = ScreenUtils.getHeight(this);

            toInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewAnimations.move(guideMessage, "y", 720, -height);
                    ViewAnimations.move(backgroundView, "y", 360, -height, new ViewAnimations.AnimationFinishListener() {
                        @Override
                        public void onFinished(Animation animation) {
                            ViewAnimations.move(inputWrapper, "y", 320, guideTopMargin);
                            backgroundView.setVisibility(View.GONE);
                        }
                    });
                }
            }, 320);
        }
    }

    /**
     * Enter is consumed on key-up even when no suggestions are stored. When some are, the dropdown
     * reopens under the active field with them. Key-down events and other keys are not consumed.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (KeyEvent.ACTION_UP == event.getAction()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (suggestions != null && suggestions.size() > 0) {
                        EditText textBox = (FIELD_FROM == activeField) ? fromInput : toInput;
                        suggestionPopup.showAsDropDown(textBox);
                        suggestionPopup.setDestinationList(suggestions);
                    }
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    /**
     * Draws markers for any places set before the map was ready, since updateMapMarkers does
     * nothing while googleMap is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) return;

        this.googleMap = googleMap;
        if (googleMap != null) {
            updateMapMarkers();
        }
    }

    /**
     * Location is requested only when the first result is granted and the request code is the
     * location one. A denial, or an empty result array (which Android gives when the request is
     * interrupted), shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PermissionUtils.REQ_ACCESS_LOCATION) {
            requestCurrentLocation();
        }

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, R.string.runtime_permission_has_been_denied, Toast.LENGTH_LONG).show();
        } else if (grantResults.length == 0) {
            Toast.makeText(this, R.string.runtime_permission_check_settings, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Searches only when the text is non-empty and the edit did not shrink it, that is count >=
     * before. Typing "i" after "Par" gives before 0 and count 1, so "Pari" is searched. A
     * backspace gives before 1 and count 0, which closes the dropdown. Each search restores the
     * over-limit retry budget.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence != null && charSequence.length() >= 1 && count >= before) {
            retriesLeft = MAX_RETRY_COUNT;
            searchDestinations(charSequence.toString(), activeField);
        } else if (suggestionPopup != null && suggestionPopup.isShowing()) {
            suggestionPopup.dismiss();
        }
    }

    @Override
    public String getScreenName() {
        return "Go-destination";
    }

    /**
     * With both places set, Skip is hidden and Go is shown. This method never shows Skip again.
     */
    private void updateButtons() {
        if (homePlace != null && destinationPlace != null) {
            skipButton.setVisibility(View.GONE);
            goButton.setVisibility(View.VISIBLE);
        } else {
            goButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the map and re-adds both markers, reusing the MarkerOptions objects with updated
     * positions, so a changed place does not leave its old marker behind.
     */
    private void updateMapMarkers() {
        if (googleMap != null) {
            googleMap.clear();

            if (homePlace != null) {
                homeMarker.position(homePlace.getLatLng());
                googleMap.addMarker(homeMarker);
            }

            if (destinationPlace != null) {
                destinationMarker.position(destinationPlace.getLatLng());
                googleMap.addMarker(destinationMarker);
            }
        }
    }

    /**
     * Waits two seconds and shows the toast only if the field still holds the keyword, so messages
     * for text the user has since changed are dropped.
     */
    private void showDelayedToast(final EditText view, final String keyword, final String message) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getText().toString().equals(keyword)) {
                    Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, -120);
                    toast.show();
                }
            }
        }, 2000);
    }

    /**
     * Writes text with this activity's watcher detached so it does not start a search, and puts
     * the cursor at the end. The watcher is added back in a runnable posted to the field. A null
     * text or null field is ignored.
     */
    private void setFieldText(final EditText textField, String text) {
        if (text == null || textField == null) return;

        textField.removeTextChangedListener(this);
        textField.setText(text);
        textField.setSelection(text.length());
        textField.post(new Runnable() {
            @Override
            public void run() {
                reattachTextWatcher(textField);
            }
        });
    }

    private void reattachTextWatcher(EditText textField) {
        textField.addTextChangedListener(this);
    }

    /**
     * Hides the soft keyboard using the window token of the given view.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
