/*
 * Describes a downloadable resource by type, id, optional book id, version and signed URL, filled
 * either from a database row or from a JSON object whose id key depends on the type.
 */
package com.taldaro.db;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceInfo {

    public String type;

    public String id;

    public String bid;

    public String signedURL;

    public int version;

    public ResourceInfo() {}

    public ResourceInfo(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // The bid column is optional and is read only when the cursor has it.
        int index = cursor.getColumnIndex("bid");
        if (index >= 0) {
            bid = cursor.getString(index);
        }

        type = cursor.getString(cursor.getColumnIndex("type"));
        id = cursor.getString(cursor.getColumnIndex("id"));
        version = cursor.getInt(cursor.getColumnIndex("version"));
    }

    /**
     * The id key is built from the type, so type "audio" reads "audio_id". On a JSONException the
     * trace is printed, fields assigned before the failing key keep their values and the rest stay
     * default; a null assetData leaves even type unset.
     */
    public ResourceInfo(String type, JSONObject assetData) {
        if (assetData != null) {
            try {
                this.type = type;
                id = assetData.getString(type + "_id");
                version = assetData.getInt("version");
                signedURL = assetData.getString("signed_url");
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
