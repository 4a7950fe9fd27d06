/*
 * Checks notification type names and parses timeline responses into Notification lists and an
 * unread count. Parse errors are printed and give an empty or partial list, or 0.
 */
package com.taldaro.api;

import com.taldaro.model.Notification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineParser {
	/**
	 * Accepts exactly nine type names, matched case-sensitively; a null type throws
	 * NullPointerException from the String switch.
	 */
	public static boolean isValidType(String type) {

		switch (type) {
		case "NOTIFICATION_MYQUESTION_ANSWER":
		case "NOTIFICATION_MYBOOKMARK_ANSWER":
		case "NOTIFICATION_MYQUESTION_LIKE":
		case "NOTIFICATION_MYANSWER_LIKE":
		case "NOTIFICATION_MYTAG_QUESTION":
		case "NOTIFICATION_DIRECT_MESSAGE":
		case "NOTIFICATION_MYANSWER_OTHERANSWERS":
		case "NOTIFICATION_MINGLE_POST_MENTION":
		case "NOTIFICATION_MINGLE_COMMENT_MENTION":
			return true;

		default:
			return false;
		}
	}

	public static ArrayList<Notification> parseTimeLineList(String input) {
		ArrayList<Notification> timelines = new ArrayList<Notification>();

		try {
			JSONObject root = new JSONObject(input);
			JSONArray resultsArray = root.getJSONArray("results");

			if (resultsArray != null) {
				int size = resultsArray.length();

				for (int i = 0; i < size; i++) {
					// Entries are kept in array order, and isValidType is not applied here.
					Notification timelineItem = new Notification(resultsArray.getJSONObject(i));
					timelines.add(timelineItem);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return timelines;
	}

	public static int parseUnreadTimelineCount(String input) {
		int count = 0;

		try {
			JSONObject root = new JSONObject(input);
			count = root.getInt("results");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return count;
	}
}
