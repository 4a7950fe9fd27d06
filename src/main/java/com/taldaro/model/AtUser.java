package com.taldaro.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user offered after "@" in the post and comment editors. Missing or null keys leave the field
 * at its default.
 */
public class AtUser {
    public int id;
    public String name;
    public String profileImage;
    public String contents;

    public AtUser(JSONObject json) {
        try {
            if (json.has("id") && !json.isNull("id")) {
                this.id = json.getInt("id");
            }
            if (json.has("first_name") && !json.isNull("first_name")) {
                this.name = json.getString("first_name");
            }
            if (json.has("profile_image") && !json.isNull("profile_image")) {
                this.profileImage = json.getString("profile_image");
            }
            if (json.has("contents") && !json.isNull("contents")) {
                this.contents = json.getString("contents");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Users are equal when their ids are equal.
     */
    public boolean equals(Object o) {
        return o instanceof AtUser && ((AtUser) o).id == id;
    }

    public int hashCode() {
        return id;
    }
}
