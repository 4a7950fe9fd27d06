/*
 * Holds a search keyword and an image parsed from JSON; each stays null when its key is absent or
 * JSON null, and parse errors are printed, not thrown.
 */
package com.taldaro.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyword {

    public String keyword;
    public String image;

    public SearchKeyword(JSONObject json){
        try{
            if(json.has("keyword") && !json.isNull("keyword")) {
                this.keyword = json.getString("keyword");
            }
            if(json.has("image") && !json.isNull("image")) {
                this.image = json.getString("image");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
