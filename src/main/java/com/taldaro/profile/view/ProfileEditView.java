/*
 * Edits a user profile. onFinishInflate looks up the child fields, wires click handling and builds
 * the gender display map. init fills the fields from a UserProfile, and getUser reads them back
 * into a new one. Lives-in, hometown and gender each keep a stored value apart from the displayed
 * text: a coordinate string, a country code and a gender key, set by location events, pickers and
 * init. While attached, the view is registered on the event bus to receive location selections.
 */
package com.taldaro.profile.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaro.m.model.ProfileHolders;
import com.taldaro.model.PlaceLocation;
import com.taldaro.model.UserProfile;
import com.taldaro.event.EventBus;
import com.taldaro.profile.activity.ProfileLocationActivity;
import com.taldaro.profile.lib.SingleChoiceDialog;
import com.taldaro.travalloon.R;

import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ProfileEditView extends BaseProfileEditView implements View.OnClickListener {
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText bioEdit;
	private EditText livesInEdit;
	private EditText hometownEdit;
	private EditText languagesEdit;
	private TextView emailView;
	private EditText linkEdit;
	private TextView genderView;
	
	private Context context;
	private String gender;
	private Map<String, String> genderNames;
	private String locationLatLng;
	private String hometown;
	
	public ProfileEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Requires onFinishInflate to have run, since it writes to the looked-up fields and
	 * applyGender reads genderNames; a null profile leaves everything unchanged.
	 */
	public void init(UserProfile profile) {
		if (profile == null) {
			return;
		}
		
		firstNameEdit.setText(profile.firstName);
		lastNameEdit.setText(profile.lastName);
		bioEdit.setText(profile.bio);
		
		languagesEdit.setText(profile.language);
		emailView.setText(profile.email);
		linkEdit.setText(profile.website);
		genderView.setText(applyGender(profile.gender));
		if (!TextUtils.isEmpty(profile.location)) {
			// The lives-in text is filled later, asynchronously, by onGeocodeResult rather than
			// here.
			requestGeocode(profile.location);
		}
		if (!TextUtils.isEmpty(profile.hometown)) {
			hometownEdit.setText(countryNameForCode(profile.hometown));
		}
		locationLatLng = profile.location;
		hometown = profile.hometown;
	}
	
	// Stores the gender key and returns its display name
	private String applyGender(String gender) {
		this.gender = gender;
		// A key that is not in the map returns null, which leaves the gender text empty.
		return genderNames.get(gender);
	}
	
	public UserProfile getUser() {
		UserProfile user = new UserProfile();
		user.firstName = firstNameEdit.getText().toString().trim();
		user.lastName = lastNameEdit.getText().toString().trim();
		user.bio = bioEdit.getText().toString().trim();
		// Location and hometown come from the stored values, not from the text fields, so text
		// typed into those fields is not saved.
		user.location = locationLatLng;
		user.language = languagesEdit.getText().toString().trim();
		user.hometown = hometown;
		user.email = emailView.getText().toString();
		user.website = linkEdit.getText().toString().trim();
		user.gender = gender;
		
		return user;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.edit_profile_edit_lives_in:
				// The lives-in field is not edited in place; its value changes through
				// onSelectLocation when a LocationInfo event arrives, or through geocoding.
				context.startActivity(new Intent(context, ProfileLocationActivity.class));
				break;
			case R.id.edit_profile_edit_hometown: {
				String title = getResources().getString(R.string.profile_edit_select_hometown);
				String select = hometownEdit.getText().toString();
				showHometownPicker(title, select);
			}
			break;
			case R.id.tv_profile_edit_gender:
				showGenderPicker();
				break;
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.register(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.unregister(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		genderNames = new HashMap<>();
		genderNames.put(MALE, getResources().getString(R.string.profile_edit_male));
		genderNames.put(FEMALE, getResources().getString(R.string.profile_edit_female));
		
		firstNameEdit = (EditText) findViewById(R.id.edit_profile_edit_first_name);
		lastNameEdit = (EditText) findViewById(R.id.edit_profile_edit_last_name);
		bioEdit = (EditText) findViewById(R.id.edit_profile_edit_bio);
		livesInEdit = (EditText) findViewById(R.id.edit_profile_edit_lives_in);
		livesInEdit.setOnClickListener(this);
		languagesEdit = (EditText) findViewById(R.id.edit_profile_edit_languages);
		hometownEdit = (EditText) findViewById(R.id.edit_profile_edit_hometown);
		hometownEdit.setOnClickListener(this);
		emailView = (TextView) findViewById(R.id.tv_profile_edit_email);
		linkEdit = (EditText) findViewById(R.id.edit_profile_edit_link);
		genderView = (TextView) findViewById(R.id.tv_profile_edit_gender);
		genderView.setOnClickListener(this);
	}
	
	@Subscribe
	public void onSelectLocation(ProfileHolders.LocationInfo place) {
		livesInEdit.setText(place.cityName);
		// Stored as "lat,lng" with six decimals from %f, e.g. 37.5 and 127.0 give
		// "37.500000,127.000000"; Locale.US keeps a dot as the decimal separator so the string
		// stays usable in the geocode URL.
		locationLatLng = String.format(Locale.US, "%f,%f", place.lat, place.lng);
	}
	
	@Override
	protected void onGeocodeResult(PlaceLocation result) {
		// Only the displayed city changes; locationLatLng keeps the coordinates it was geocoded
		// from.
		livesInEdit.setText(result.cityName);
	}
	
	private void showHometownPicker(String title, String select) {
		// The current hometown text is looked up by name; if it matches no country, the index is
		// -1 and is passed on as the checked position.
		int checkIndex = indexOfCountryName(select);
		SingleChoiceDialog dialog = new SingleChoiceDialog(context, title, checkIndex, getCountryItems(),
														   new SingleChoiceDialog.ChoiceListener() {
															   @Override
															   public void OnSelect(int which) {
																   hometown = getCountryCode(which);
																   hometownEdit.setText(getCountryName(which));
															   }
														   });
		dialog.show();
	}
	
	private void showGenderPicker() {
		Resources res = getResources();
		String title = res.getString(R.string.profile_edit_select_gender);
		// Items are in the order male, female to match genderForIndex, which maps 0 to male and
		// any other index to female.
		String[] genderItems = {res.getString(R.string.profile_edit_male), res.getString(R.string.profile_edit_female)};
		int checkIndex = indexOfChoice(genderItems, genderView.getText());
		SingleChoiceDialog dialog = new SingleChoiceDialog(context, title, checkIndex, genderItems,
														   new SingleChoiceDialog.ChoiceListener() {
															   @Override
															   public void OnSelect(int which) {
																   genderView.setText(applyGender(genderForIndex(which)));
															   }
														   });
		dialog.show();
	}
}
