/*
 * Holds one banner image with its uploader's details, parsed from a JSON object. A field is set
 * only when its key is present and not JSON null, otherwise it stays null, and a display name is
 * built from the first and last names.
 */
package com.taldaro.model;

import com.taldaro.media.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Banner Image
 *
 */
public class BannerImage {

    public String url;
    public String desc;
    public String user_id;
    public String first_name;
    public String last_name;
    public String name;
    public String profile_image;
    public String verify_badge;

    /**
     * Parse errors are printed and swallowed, so this constructor does not pass a JSONException to
     * its caller and may return with only some fields set.
     */
    public BannerImage(JSONObject json) {
        try{
            if(json.has("url") && !json.isNull("url")) {
                this.url = json.getString("url");
            }
            if(json.has("desc") && !json.isNull("desc")) {
                this.desc = json.getString("desc");
            }
            if(json.has("user_id") && !json.isNull("user_id")) {
                this.user_id = json.getString("user_id");
            }
            if(json.has("first_name") && !json.isNull("first_name")) {
                this.first_name = json.getString("first_name");
            }
            if(json.has("last_name") && !json.isNull("last_name")) {
                this.last_name = json.getString("last_name");
            }
            // Formed before profile_image is read. An absent name part is left out, e.g. "Ann".
            this.name = TextHelper.fullName(first_name, last_name);
            if(json.has("profile_image") && !json.isNull("profile_image")) {
                this.profile_image = json.getString("profile_image");
            }
            if(json.has("verify_badge") && !json.isNull("verify_badge")){
                this.verify_badge = json.getString("verify_badge");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
