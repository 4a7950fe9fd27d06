/*
 * Builds one notification from a JSON object, copying each optional key into a public field and
 * splitting the sender's name array into first, last and combined names. Equality and hashing both
 * rest on uuid, so a set of notifications keeps one entry per uuid.
 */
package com.taldaro.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    public String type;
    public int id;
    public int user_id;
    /**
     * These start empty rather than null, so they stay empty when the JSON has no usable name
     * array.
     */
    public String user_name = "";
    public String first_name = "";
    public String last_name = "";
    public String user_image;
    public String datetime;
    public String uuid;
    public int read;

    public Notification(JSONObject object) {
        try {
            if (object.has("type")) {
                type = object.getString("type");
            }
            if (object.has("id")) {
                id = object.getInt("id");
            }
            if (object.has("user_id")) {
                user_id = object.getInt("user_id");
            }
            if(object.has("user_image") && !object.isNull("user_image")) {
                user_image = object.getString("user_image");
            }
            if(!TextUtils.isEmpty(user_image)) {
                user_image = object.getString("user_image");
            }
            if (object.has("datetime")) {
                datetime = object.getString("datetime");
            }
            if (object.has("uuid")) {
                uuid = object.getString("uuid");
            }
            if (object.has("read")) {
                read = object.getInt("read");
            }
            if (object.has("user_name")) {
                // Expects a JSON array. Only the first two elements are used, and a shorter array
                // keeps the empty defaults. For example, ["Ann", "Lee"] gives user_name "Ann Lee".
                // A non-array value throws, but this is the last step, so the other fields are
                // already set.
                JSONArray array = object.getJSONArray("user_name");
                if(null != array && array.length() > 1) {
                    this.first_name = array.getString(0);
                    this.last_name = array.getString(1);
                    this.user_name = String.format("%s %s", this.first_name, this.last_name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (null != o && o instanceof Notification) {
            Notification item = (Notification) o;
            // With a null uuid, only the same instance is equal, which agrees with hashCode
            // returning 0.
            isEqual = this == item || (null != uuid && uuid.equals(item.uuid));
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }
}
