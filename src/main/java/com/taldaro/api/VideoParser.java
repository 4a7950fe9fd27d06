/*
 * Parses API response strings into video models: playlists, a scoreboard, comments and their
 * count, video detail and lists, search keywords and per-city video locations. Every method parses
 * the whole input, takes the "results" member as an object or array, and catches JSONException by
 * printing it. Methods that return one model give null on failure, list methods give whatever was
 * built before the failure, and the counts give 0.
 */
package com.taldaro.api;

import com.taldaro.model.Comment;
import com.taldaro.model.CityLocation;
import com.taldaro.model.Playlist;
import com.taldaro.model.SearchKeyword;
import com.taldaro.model.Video;
import com.taldaro.watch.WatchScoreboardFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoParser {

	/**
	 * Returns null when the input or its "results" object cannot be parsed.
	 */
	public static Playlist parseCuration(String input) {
		Playlist curation = null;

		try {
			JSONObject root = new JSONObject(input);
			JSONObject resultObj = root.getJSONObject("results");

			if (resultObj != null)
				curation = new Playlist(resultObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return curation;
	}

	public static ArrayList<Playlist> parseCurations(String input) {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();

		try {
			JSONObject root = new JSONObject(input);
			JSONArray resultsArray = root.getJSONArray("results");

			if (resultsArray != null) {
				int size = resultsArray.length();

				for (int i = 0; i < size; i++) {
					Playlist curation = new Playlist(resultsArray.getJSONObject(i));
					playlists.add(curation);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return playlists;
	}

	/**
	 * All three of "countries", "cities" and "videos" must be present as ints, or getInt throws
	 * and the method returns null. For example, {"results":{"countries":3,"cities":7,"videos":40}}
	 * gives an item with 3, 7 and 40.
	 */
	public static WatchScoreboardFragment.ScoreboardItem parseScoreboardItem(String input) {
		WatchScoreboardFragment.ScoreboardItem scoreboardItem = null;

		try {
			JSONObject root = new JSONObject(input);
			JSONObject resultsObj = root.getJSONObject("results");

			if (resultsObj != null) {
				int totalCountries = resultsObj.getInt("countries");
				int totalCities = resultsObj.getInt("cities");
				int totalVideos = resultsObj.getInt("videos");

				scoreboardItem = new WatchScoreboardFragment.ScoreboardItem(totalCountries, totalCities, totalVideos);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return scoreboardItem;
	}

	public static Comment parseVideoComment(String input) {
		Comment comment = null;

		try {
			JSONObject root = new JSONObject(input);
			JSONObject resultObj = root.getJSONObject("results");

			if (resultObj != null)
				comment = new Comment(resultObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return comment;
	}

	/**
	 * Reads results.count; a missing field or bad input gives 0.
	 */
	public static int parseVideoCommentCount(String input) {
		int count = 0;

		try {
			JSONObject root = new JSONObject(input);
			JSONObject jsonCommentsObj = root.getJSONObject("results");

			if (jsonCommentsObj != null)
				count = jsonCommentsObj.getInt("count");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}

	public static ArrayList<Comment> parseVideoComments(String input) {
		ArrayList<Comment> commentList = new ArrayList<Comment>();

		try {
			JSONObject root = new JSONObject(input);
			JSONArray jsonList = root.getJSONArray("results");

			if (jsonList != null) {
				int n = jsonList.length();

				// Comments are appended in the server's order; a non-object entry makes
				// getJSONObject throw, and the comments built so far are returned.
				for (int i = 0; i < n; i++) {
					JSONObject itemObj = jsonList.getJSONObject(i);
					Comment myComment = new Comment(itemObj);
					commentList.add(myComment);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return commentList;
	}

	public static Video parseVideoDetail(String input) {
		Video video = null;

		try {
			JSONObject root = new JSONObject(input);

			JSONObject resultsObj = root.getJSONObject("results");

			if (resultsObj != null)
				video = new Video(resultsObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return video;

	}

	/**
	 * Same shape as the other list parsers: a top-level "results" array with one SearchKeyword per
	 * element.
	 */
	public static ArrayList<SearchKeyword> parseVideoKeywords(String inputJson) {
		final ArrayList<SearchKeyword> mVideoKeywordList = new ArrayList<SearchKeyword>();
		JSONObject root;
		try {
			root = new JSONObject(inputJson);
			JSONArray resultsArray = root.getJSONArray("results");

			if (resultsArray != null) {
				int size = resultsArray.length();

				for (int i = 0; i < size; i++) {

					JSONObject jsonObject = resultsArray.getJSONObject(i);
					SearchKeyword keyword = new SearchKeyword(jsonObject);

					mVideoKeywordList.add(keyword);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mVideoKeywordList;
	}

	/**
	 * Unlike parseCurations and parseVideoComments, the array sits one level deeper, at
	 * results.list. For example, {"results":{"list":[{...},{...}]}} gives two Video objects.
	 */
	public static ArrayList<Video> parseVideos(String input) {
		final ArrayList<Video> videoList = new ArrayList<Video>();

		try {
			JSONObject root = new JSONObject(input);
			JSONObject resultsObj = root.getJSONObject("results");
			JSONArray jsonList = resultsObj.getJSONArray("list");

			if (jsonList != null) {
				int n = jsonList.length();

				for (int i = 0; i < n; i++) {
					JSONObject itemObj = jsonList.getJSONObject(i);
					Video myVideo = new Video(itemObj);
					videoList.add(myVideo);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return videoList;
	}

	/**
	 * Expects the array at results.videos_by_cities; a missing key throws and yields an empty
	 * list.
	 */
	public static ArrayList<CityLocation> parseVideosByCities(String input) {
		ArrayList<CityLocation> videosByCities = new ArrayList<CityLocation>();

		JSONObject root;
		try {
			root = new JSONObject(input);
			JSONObject resultsObj = root.getJSONObject("results");

			if (resultsObj != null) {

				JSONArray resultsArray = resultsObj.getJSONArray("videos_by_cities");

				if (resultsArray != null) {
					int size = resultsArray.length();

					for (int i = 0; i < size; i++) {
						CityLocation cityLocation = new CityLocation(resultsArray.getJSONObject(i));
						videosByCities.add(cityLocation);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return videosByCities;
	}

}
