/*
 * Turns JSON response strings into social models: access codes, mentionable users, follow lists,
 * follow status, tag counts and a user profile. Each method reads the "results" member and builds
 * models from it. On a JSONException it prints the trace and returns what it has built so far, or
 * a default.
 */
package com.taldaro.api;

import com.taldaro.model.AtUser;
import com.taldaro.model.FollowUserProfile;
import com.taldaro.model.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialParser {

	public static ArrayList<String> parseAccessCodeList(String input) {
		final ArrayList<String> list = new ArrayList<String>();

		JSONObject root;
		try {
			root = new JSONObject(input);
			JSONObject resultsObj = root.getJSONObject("results");
			JSONArray array = resultsObj.getJSONArray("codes");

			// For {"results":{"codes":["a","b"]}} this yields ["a","b"]; items added before a
			// failing element stay in the returned list.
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

	public static ArrayList<FollowUserProfile> parseFollowUsers(String input) {
		ArrayList<FollowUserProfile> users = new ArrayList<FollowUserProfile>();

		JSONObject root;
		try {
			root = new JSONObject(input);
			// A body without "results" gives an empty list and raises no exception.
			if (root.has("results")) {
				JSONArray resultsArray = root.getJSONArray("results");

				if (resultsArray != null) {
					int size = resultsArray.length();

					for (int i = 0; i < size; i++) {
						FollowUserProfile userItem = new FollowUserProfile(resultsArray.getJSONObject(i));
						users.add(userItem);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return users;
	}

	public static int parseFollowingStatus(String input) {
		int status = 0;

		JSONObject root;
		try {
			root = new JSONObject(input);
			// Returns 0 on bad input, the same value as a parsed status of 0.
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
			JSONObject resultsObj = root.getJSONObject("results");

			if (resultsObj != null) {
				count = resultsObj.getInt("count");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}

	public static UserProfile parseUser(String input) {
		// Starts with an empty profile, so the caller gets a non-null UserProfile even when
		// parsing fails.
		UserProfile user = new UserProfile();

		JSONObject root;
		try {
			root = new JSONObject(input);
			JSONObject resultsObj = root.getJSONObject("results");

			if (resultsObj != null) {
				UserProfile item = new UserProfile(resultsObj);
				user = item;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return user;
	}

}
