/*
 * Shared base for profile editing layouts. It loads parallel country name and code lists at
 * construction, offers index lookups between them, and maps a picker index to a gender key. It
 * also reverse-geocodes a "lat,lng" string through a web request, parses the JSON response here
 * and hands one PlaceLocation to the subclass's onGeocodeResult. Subclasses only supply that
 * callback and use the helpers.
 */
package com.taldaro.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.taldaro.model.PlaceLocation;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.wrapper.VolleyRequests;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProfileEditView extends LinearLayout {
	protected static final String MALE = "male";
	protected static final String FEMALE = "female";
	
	private Context context;
	private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&language=";
	/**
	 * countryNames and countryCodes are read as parallel lists: the same index in each refers to
	 * one country, which every index-based helper below depends on.
	 */
	private ArrayList<String> countryNames;
	private ArrayList<String> countryCodes;
	
	protected abstract void onGeocodeResult(PlaceLocation result);
	
	public BaseProfileEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		countryNames = ProfileHelper.getCountryNameList(context);
		countryCodes = ProfileHelper.getCountryCodeList(this.context);
	}
	
	private void handleGeocodeResponse(String response) {
		try {
			JSONObject geocode = new JSONObject(response);
			JSONArray array = geocode.getJSONArray("results");
			if (array != null && array.length() > 0) {
				// Use the second result when more than one is returned
				int position = array.length() == 1 ? 0 : 1;
				PlaceLocation result = new PlaceLocation(array.getJSONObject(position));
				onGeocodeResult(result);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected String genderForIndex(int which) {
		return which == 0 ? MALE : FEMALE;
	}
	
	protected void requestGeocode(String latLng) {
		String language = Locale.getDefault().getLanguage();
		// Produces the base URL with the language appended, then "&latlng=" and the given string;
		// for example "en" and "37.5,127.0" end the URL with "en&latlng=37.5,127.0".
		String url = String.format(Locale.US, "%s%s&latlng=%s", GEOCODE_URL, language, latLng);
		VolleyRequests.request(context,
							   0, url, new VolleyRequests.ResponseCallback() {
					@Override
					public void onResponse(String response) {
						handleGeocodeResponse(response);
					}
				});
	}
	
	protected CharSequence[] getCountryItems() {
		int count = countryNames.size();
		return countryNames.toArray(new CharSequence[count]);
	}
	
	protected String countryNameForCode(String code) {
		int index = indexOfCountryCode(code);
		// A code missing from the list falls back to the code itself, so something is still
		// displayed.
		return index >= 0 ? countryNames.get(index) : code;
	}
	
	protected String getCountryCode(int index) {
		return countryCodes.get(index);
	}
	
	protected String getCountryName(int index) {
		return countryNames.get(index);
	}
	
	protected int indexOfCountryCode(String code) {
		return countryCodes.indexOf(code);
	}
	
	protected int indexOfCountryName(String name) {
		return countryNames.indexOf(name);
	}
	
	protected int indexOfChoice(CharSequence[] items, CharSequence choice) {
		// Only the first item is compared: any choice that does not equal items[0], including
		// empty text, yields index 1.
		return items[0].equals(choice) ? 0 : 1;
	}
}
