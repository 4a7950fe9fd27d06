/*
 * Holds the JSON field names and protocol number shared by the sync payloads. Its helpers stamp
 * the sending device into a payload, and read the timestamp and device back when server data is
 * compared with local data.
 */
package com.taldaro.sync;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncJson {

    protected static final int PROTOCOL_VERSION = 2;

    public static final String DEVICE = "device";
    public static final String VERSION = "version";
    public static final String OS = "os";
    public static final String ID = "id";
    public static final String TIMESTAMP = "timestamp";
    public static final String TYPE = "type";
    public static final String LINES = "lines";
    public static final String DRAWINGS = "drawings";
    public static final String COLOR = "color";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String PATHS = "paths";
    public static final String THICK = "thick";
    public static final String QUIZ_ID = "quiz_id";
    public static final String ANSWERS = "answers";
    public static final String ANSWER_NOTES = "answer_notes";
    public static final String ANSWER = "answer";
    public static final String TEXT_NOTES = "text_notes";
    public static final String VOICE_NOTES = "audio_notes";
    public static final String TEXT = "text";
    public static final String PAGE = "page";
    public static final String CHECKED = "checked";
    public static final String BOOKMARKS = "bookmarks";
    public static final String LAST_PAGE = "last_page";

    public static JSONObject getDevice(Context context) {
        // Produces {"os":"Android","id":<device id>}. org.json's put removes the id key when the
        // value is null, and a JSONException still returns whatever was already added.
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put(OS, "Android");
            deviceJson.put(ID, SyncUtils.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceJson;
    }

    public static long getTimestamp(JSONObject json) throws JSONException {
        // -1 marks a missing payload or field; a present but non-numeric value throws
        // JSONException from getLong.
        if (null == json || !json.has(TIMESTAMP))
            return -1;
        return json.getLong(TIMESTAMP);
    }

    public static boolean isSameDevice(Context context, JSONObject json) throws JSONException {
        // Missing device data on either side counts as the same device, so only two known,
        // different ids return false.
        if (null == json || !json.has(DEVICE))
            return true;

        JSONObject deviceJson = json.getJSONObject(DEVICE);
        String deviceId = SyncUtils.getDeviceId(context);
        if (null == deviceId || !deviceJson.has(ID))
            return true;

        return deviceId.equals(deviceJson.getString(ID));
    }
}
