/*
 * Static readers for notification responses. Each parses the top-level object, reads below
 * results, prints and swallows JSONException, and falls back to null for the two string readers or
 * an empty JSONObject for the two object readers.
 */
package com.taldaro.api;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser
{
    /**************************************************************************************************/
    /* METHOD
    /**************************************************************************************************/
    public static String parseNotificationType(String result) {
        // null, not an empty string, signals that notification_type could not be read, so callers
        // must check for it.
        String type = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject resultJson = json.getJSONObject("results");
            if (resultJson != null)
                type = resultJson.getString("notification_type");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return type;
    }

    public static String parseNotificationValue(String result) {
        // Reads results.notification_value, with the same null fallback as the type.
        String value = null;
        try {
            JSONObject rootJson = new JSONObject(result);
            JSONObject resultJson = rootJson.getJSONObject("results");
            if (resultJson != null)
                value = resultJson.getString("notification_value");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public static JSONObject parseNotifications(String result) {
        // Returns the object at results.notifications. The empty JSONObject fallback lets callers
        // look up keys without a null check.
        JSONObject notifications = new JSONObject();
        try {
            JSONObject json = new JSONObject(result);
            JSONObject resultsJson = json.getJSONObject("results");
            notifications = resultsJson.getJSONObject("notifications");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notifications;
    }

    public static JSONObject parseNotificationsSetting(String result) {
        // Returns the whole results object rather than a nested field.
        JSONObject settings = new JSONObject();
        try {
            JSONObject json = new JSONObject(result);
            settings = json.getJSONObject("results");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return settings;
    }
}
