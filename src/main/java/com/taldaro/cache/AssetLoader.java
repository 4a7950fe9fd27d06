/*
 * Reads files from the app's asset folder as a Drawable, as UTF-8 text, or as a parsed JSON object
 * or array. Both JSON methods call read, which returns null for an empty or unreadable asset. They
 * pass that null on and also turn parse errors into null, so callers only have to check for null.
 */
package com.taldaro.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetLoader {

    public static Drawable getDrawable(Context context, String assetPath) {

        Drawable drawable = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            if (inputStream != null) {
                drawable = Drawable.createFromStream(inputStream, null);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even when open or decoding throws, and it accepts the still-null stream left
            // when open failed.
            IOUtils.closeQuietly(inputStream);
        }

        return drawable;
    }

    /**
     * Json Object 가져오기
     */
    public static JSONObject getJSON(Context context, String jsonPath) {

        JSONObject result = null;

        try {
            String jsonString = read(context, jsonPath);
            // Null text from read (an empty or unreadable asset) returns null without building a
            // JSONObject.
            result = jsonString != null ? new JSONObject(jsonString) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Json Array 가져오기
     */
    public static JSONArray getJSONArray(Context context, String jsonPath) {

        JSONArray result = null;

        try {
            String jsonString = read(context, jsonPath);
            // Text whose top level is an object rather than an array fails here and also returns
            // null.
            result = jsonString != null ? new JSONArray(jsonString) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static String read(Context context, String path) {

        InputStream is = null;
        // Stays null when the asset is empty, because the size check skips the read, so an empty
        // file looks the same as a missing one to callers.
        String text = null;
        try {
            is = context.getAssets().open(path);

            // The asset size is taken from available()
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            if (size > 0) {
                byte[] buffer = new byte[size];
                is.read(buffer);

                // Convert the buffer into a string.
                text = new String(buffer, Charset.forName("UTF-8"));
            }

        } catch (IOException e) {
            e.printStackTrace();
            text = null;
        } finally {
            // A failed open leaves is null, which closeQuietly accepts.
            IOUtils.closeQuietly(is);
        }
        return text;
    }
}
