/*
 * Reads fields from a push message's string data map and turns them into what a notification
 * needs: the target activity class name, a fragment number, the display text, an image URL and
 * ids. "args" holds a JSON array string. Its element 1 is an array whose first entry fills the
 * localized template chosen by "key", and its element 2 is the image URL. A lookup that finds
 * nothing falls back to an empty string, null, the ContainerActivity class name or fragment 2.
 */
package com.taldaro.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.taldaro.container.ContainerActivity;
import com.taldaro.travalloon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PushMessageParser {
    /**
     * Example: args '["x",["first","second"]]' gives "first". An inner array with only one entry
     * gives "". Malformed JSON, or a non-array at element 1, is logged and gives "".
     */
    private static String getFirstArgument(Map<String,String> data) {
        String firstArgument = "";
        try {
            String args = data.get("args");
            if (!TextUtils.isEmpty(args)) {
                JSONArray jsonArray = new JSONArray(args);
                if (jsonArray.length() > 1) {
                    JSONArray argArray = jsonArray.getJSONArray(1);
                    if (argArray != null && argArray.length() > 1) firstArgument = argArray.getString(0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return firstArgument;
    }

    /**
     * Each known key picks a string resource formatted with firstArgument. An empty or
     * unrecognized key returns "".
     */
    public static String getMessage(Context context, String key, String firstArgument) {
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case "NOTIFICATION_MYQUESTION_ANSWER":
                    return context.getString(R.string.notification_myquestion_answer, firstArgument);
                case  "NOTIFICATION_MYBOOKMARK_ANSWER":
                    return context.getString(R.string.notification_mybookmark_answer, firstArgument);
                case "NOTIFICATION_MYQUESTION_LIKE":
                    return context.getString(R.string.notification_myquestion_like, firstArgument);
                case "NOTIFICATION_MYANSWER_LIKE":
                    return context.getString(R.string.notification_myanswer_like, firstArgument);
                case "NOTIFICATION_MYTAG_QUESTION":
                    return context.getString(R.string.notification_question_interested, firstArgument);
                case "NOTIFICATION_DIRECT_MESSAGE":
                    return context.getString(R.string.notification_direct_message, firstArgument);
                case "NOTIFICATION_MYANSWER_OTHERANSWERS":
                    return context.getString(R.string.notification_myanswer_otheranswers, firstArgument);
                case "NOTIFICATION_MINGLE_POST_MENTION":
                    return context.getString(R.string.notification_mingle_post_mention, firstArgument);
                case "NOTIFICATION_MINGLE_COMMENT_MENTION":
                    return context.getString(R.string.notification_mingle_comment_mention, firstArgument);
            }
        }
        return "";
    }

    /**
     * Looks up the map by the message's "activity" value. A missing or unknown value keeps the
     * ContainerActivity class name.
     */
    public static String parseActivity(Map<String,String> data, HashMap<String,String> activities) {
        String activity = ContainerActivity.class.getName();
        if (activities.containsKey(data.get("activity")))
             activity =  activities.get(data.get("activity"));
        return activity;
    }

    public static String parseArguments(Map<String,String> data) {
        return data.get("args");
    }

    /**
     * Uses the same "activity" lookup as parseActivity but maps to a fragment number, and an
     * unknown value keeps 2.
     */
    public static int parseFragment(Map<String,String> data, HashMap<String,Integer> fragments) {
        int fragment = 2;
        if (fragments.containsKey(data.get("activity")))
            fragment =  fragments.get(data.get("activity"));
        return fragment;
    }

    /**
     * Takes the raw args string and returns element 2 when the array has at least three entries.
     * Otherwise, or when parsing fails, it returns null.
     */
    public static String parseImageUrl(String arguments) {
        String imageUrl = null;
        try {
            JSONArray jsonArray = new JSONArray(arguments);
            if (jsonArray.length() > 2) {
                imageUrl = jsonArray.getString(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    public static String parseMessage(Context context, Map<String,String> data) {
        // Pulls "key" and the first argument from the same map and combines them through
        // getMessage.
        return PushMessageParser.getMessage(context, data.get("key"), PushMessageParser.getFirstArgument(data));
    }

    public static String parseNotificationId(Map<String,String> data) {
        return data.get("notification_id");
    }

    public static String parseUniqueId(Map<String,String> data) {
        // A null map yields an empty string, and a map without "group_id" yields null.
        return data != null ? data.get("group_id") : "";
    }
}
