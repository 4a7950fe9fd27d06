/*
 * Holds one chat message and its sender's display details, filled field by field or from a JSON
 * object. Equality and hashing both use message_id, so the two agree when messages go into sets or
 * maps.
 */
package com.taldaro.model;

import com.taldaro.media.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage  {
    public int message_id;
    public int thread_id;
    public int user_id;
    public String first_name;
    public String last_name;
    public String name;
    public String profile_image;

    public String message_user_id;
    public String message;
    public String message_type;
    public String created_date;
    public int read_state;

    /**
     * Leaves every field at its default, 0 for the ints and null for the strings, so all messages
     * built this way share message_id 0 and compare equal.
     */
    public ChatMessage() {

    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ChatMessage) {
            ChatMessage m = (ChatMessage) o;
            return this.message_id == m.message_id;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return message_id;
    }

    /**
     * Copies each key only when it is present and not JSON null; an absent or null key leaves the
     * field at 0 or null. A value of the wrong type throws JSONException, caught below, so fields
     * read before it keep their values and those after it are skipped.
     */
    public ChatMessage(JSONObject obj) {
        try {
            if (obj.has("message_id") && (!obj.isNull("message_id"))) {
                this.message_id = obj.getInt("message_id");
            }

            if (obj.has("thread_id") && (!obj.isNull("thread_id"))) {
                this.thread_id = obj.getInt("thread_id");
            }

            if (obj.has("user_id") && (!obj.isNull("user_id"))) {
                this.user_id = obj.getInt("user_id");
            }

            if (obj.has("first_name") && (!obj.isNull("first_name"))) {
                this.first_name = obj.getString("first_name");
            }

            if (obj.has("last_name") && (!obj.isNull("last_name"))) {
                this.last_name = obj.getString("last_name");
            }

            // Formatted from whatever was parsed. A missing part is left out, e.g. "Lee".
            this.name = TextHelper.fullName(this.first_name, this.last_name);

            if (obj.has("profile_image") && (!obj.isNull("profile_image"))) {
                this.profile_image = obj.getString("profile_image");
            }

            if (obj.has("message_user_id") && (!obj.isNull("message_user_id"))) {
                this.message_user_id = obj.getString("message_user_id");
            }

            if (obj.has("message") && (!obj.isNull("message"))) {
                this.message = obj.getString("message");
            }

            if (obj.has("message_type") && (!obj.isNull("message_type"))) {
                this.message_type = obj.getString("message_type");
            }

            if (obj.has("created_date") && (!obj.isNull("created_date"))) {
                this.created_date = obj.getString("created_date");
            }

            if (obj.has("read_state") && (!obj.isNull("read_state"))) {
                this.read_state = obj.getInt("read_state");
            }

        } catch (JSONException ex) {
            // The exception is printed and swallowed, so callers always get an object back and
            // cannot tell a partial parse from a full one.
            ex.printStackTrace();
        }
    }
}
