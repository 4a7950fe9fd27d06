package com.taldaro.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tag search result: the tag and the number of posts that carry it, kept as text.
 */
public class TagSearchResult {
    public String tag;
    public String score;

    public TagSearchResult(JSONObject json) {
        try {
            if (json.has("tag") && !json.isNull("tag")) {
                this.tag = json.getString("tag");
            }
            if (json.has("score") && !json.isNull("score")) {
                this.score = json.getString("score");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
