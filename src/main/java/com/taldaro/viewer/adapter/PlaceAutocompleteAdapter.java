/*
 * Fetches address suggestions from the Google Places Autocomplete web service for text typed into
 * an autocomplete field. The filter's background step calls queryPlaces, which builds the request
 * URL, downloads the body with downloadUrl, parses the predictions array and keeps each entry's
 * description. publishResults then swaps that list into results, which getCount and getItem read.
 * The parsed array sits in a static field shared by all instances, so getPlaceList can hand the
 * raw entries to other code; each successful parse replaces it.
 */
package com.taldaro.viewer.adapter;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taldaro.device.NetworkUtils;

/**
 * Provides and download containing address suggestions list from google map.
 */

public class PlaceAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

	// address base url
	private static final String autocompleteUrl = "https://maps.googleapis.com/maps/api/place/autocomplete/json";

	// address get key
	private static final String apiKey = "YOUR_API_KEY";

	/**
	 * Raw entries from the most recent successful query, in the same order as the descriptions in
	 * results.
	 */
	private static JSONArray predictions;

	private ArrayList<String> results;

	private Context context;

	public PlaceAutocompleteAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}

	/**
	 * Reads the whole body in 1024-char chunks. On a malformed URL or an I/O error the trace is
	 * printed and whatever was read so far, possibly nothing, is returned; the connection is
	 * disconnected in every case.
	 */
	public static String downloadUrl(String urlStr) {

		StringBuilder jsonResults = new StringBuilder();
		HttpURLConnection conn = null;
		try {

			URL url = new URL(urlStr);

			conn = (HttpURLConnection) url.openConnection();

			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			int read;
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if( conn != null ) {
				conn.disconnect();
			}
		}
		return jsonResults.toString();
	}

	public static JSONArray getPlaceList() {
		return predictions;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Filter getFilter() {

		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults filterResults = new FilterResults();
				// A null constraint or a null list from queryPlaces leaves count at 0, which
				// publishResults treats as no data.
				if (constraint != null) {
					// query
					ArrayList<String> list = queryPlaces(constraint.toString());

					// assign to results
					if (list != null) {
						filterResults.values = list;
						filterResults.count = list.size();
					}
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// Null values keep the previous list while the view is told its data is invalid.
				if (results != null && results.values != null) {
					PlaceAutocompleteAdapter.this.results = (ArrayList<String>) results.values;
				}
				if (results != null && results.count > 0) {
					notifyDataSetChanged();
				}
				else {
					notifyDataSetInvalidated();
				}
			}
		};
	}

	@Override
	public String getItem(int position) {
		return results.get(position);
	}

	/**
	 * Returns null when offline, after showing a toast, or when the body has no predictions array.
	 * If an entry lacks a description, the list built so far is returned.
	 */
	private ArrayList<String> queryPlaces(String address) {
		ArrayList<String> resultList = null;

		if( NetworkUtils.isConnected(context) ) {
			try {
				StringBuilder urlBuilder = new StringBuilder(autocompleteUrl);
				urlBuilder.append("?sensor=false");
				urlBuilder.append("&key=" + apiKey);
				urlBuilder.append("&input=" + URLEncoder.encode(address, "utf8"));
				String strResponse = downloadUrl(urlBuilder.toString());
				JSONObject obj = new JSONObject(strResponse);
				predictions = obj.getJSONArray("predictions");
				resultList = new ArrayList<String>(predictions.length());

				for (int i = 0; i < predictions.length(); i++) {
					JSONObject placeObj = predictions.getJSONObject(i);
					resultList.add(placeObj.getString("description"));
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
			Toast.makeText(context, context.getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
		}

		return resultList;
	}
}
