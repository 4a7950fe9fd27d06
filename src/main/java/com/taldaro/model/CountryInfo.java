/*
 * Holds a country's name, its first listed currency and its two-letter code parsed from JSON.
 */
package com.taldaro.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Country's Info
 *
 */
public class CountryInfo {

    public String country;
    public String currency;
    public String flag;

    public CountryInfo(JSONObject json) {
        try{
            // These keys are required: a missing key or an empty currency array throws, leaving
            // the later fields null.
            this.country = json.getString("name");
            JSONArray array  = json.getJSONArray("currency");
            this.currency = array.getString(0);
            this.flag = json.getString("cca2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
