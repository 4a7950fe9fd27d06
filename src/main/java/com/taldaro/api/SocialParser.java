package com.taldaro.api;

import com.taldaro.model.AtUser;
import com.taldaro.model.UserProfile2;
import com.taldaro.model.UserProfile3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialParser {

	/**
	 * Expects {"results":{"codes":[...]}}. If either level is missing, the result is an empty
	 * list.
	 */
	public static ArrayList<String> parseAccessCodeList(String input) {
		final ArrayList<String> list = new ArrayList<String>();

		JSONObject root;
		try {
			root = new JSONObject(input);
			JSONObject resultsObj = root.getJSONObject("results");
			JSONArray array = resultsObj.getJSONArray("codes");

			if (array != null && array.length() > 0) {
				int n = array.length();

				for (int i = 0; i < n; i++) {
					String item = array.getString(i);
					list.add(item);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public static ArrayList<AtUser> parseAtUsers(String input) {
		ArrayList<AtUser> users = new ArrayList<AtUser>();

		JSONObject root;
		try {

			root = new JSONObject(input);
			// getJSONArray throws when "results" is missing or not an array, so such input yields
			// an empty list.
			JSONArray resultsArray = root.getJSONArray("results");

			if (resultsArray != null) {
				int size = resultsArray.length();

				for (int i = 0; i < size; i++) {
					AtUser userItem = new AtUser(resultsArray.getJSONObject(i));
					users.add(userItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return users;
	}

	public static ArrayList<UserProfile2> parseFollowUsers(String input) {
		ArrayList<UserProfile2> users = new ArrayList<UserProfile2>();

		JSONObject root;
		try {
			root = new JSONObject(input);
			// Unlike the other parsers here, a missing "results" returns an empty list without
			// going through the exception path.
			if (root.has("results")) {
				JSONArray resultsArray = root.getJSONArray("results");

				if (resultsArray != null) {
					int size = resultsArray.length();

					for (int i = 0; i < size; i++) {
						UserProfile2 userItem = new UserProfile2(resultsArray.getJSONObject(i));
						users.add(userItem);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return users;
	}

	/**
	 * 0 is returned both for a real status of 0 and for any parse failure.
	 */
	public static int parseFollowingStatus(String input) {
		int status = 0;

		JSONObject root;
		try {
			root = new JSONObject(input);
			status = root.getInt("results");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}

	public static int parseFollowingTagCount(String input) {
		int count = 0;

		JSONObject root;
		try {
			root = new JSONObject(input);
			// Expects {"results":{"count":n}}. Either key missing gives 0.
			JSONObject resultsObj = root.getJSONObject("results");

			if (resultsObj != null) {
				count = resultsObj.getInt("count");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * Never returns null. On failure the caller gets a default-constructed profile.
	 */
	public static UserProfile3 parseUser(String input) {
		UserProfile3 user = new UserProfile3();

		JSONObject root;
		try {
			root = new JSONObject(input);
			JSONObject resultsObj = root.getJSONObject("results");

			if (resultsObj != null) {
				UserProfile3 item = new UserProfile3(resultsObj);
				user = item;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return user;
	}

}
