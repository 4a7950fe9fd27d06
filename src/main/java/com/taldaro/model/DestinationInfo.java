/*
 * Holds facts about a travel destination, such as its country, time zone, plug type, voltage,
 * price data and coordinates, plus a list of banner images, all parsed from a JSON object. Scalar
 * fields are read whenever their key exists, with no JSON-null check, and the coordinates are kept
 * as strings.
 */
package com.taldaro.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Destination's Info
 *
 */
public class DestinationInfo {
    public String type;
    public String country_code;
    public String country_name;
    public String dest_name;
    public String timezone;
    public String plug_type;
    public String voltage;
    public String bigmac;
    public String bigmac_price;
    public String latitude;
    public String longitude;
    public ArrayList<BannerImage> bannerImages = new ArrayList<BannerImage>();
    /**
     * Defaults to 1 even with no images and is replaced by the array length only when "images" is
     * a non-empty array, so it can differ from bannerImages.size(), for example 1 against 0.
     */
    public int imagesLength = 1;

    /**
     * Creates an empty destination with no coordinates and an image count of 1.
     */
    public DestinationInfo() {
        this.latitude = null;
        this.longitude = null;
        this.imagesLength = 1;
    }

    public DestinationInfo(JSONObject json) {
        try{
            if(json.has("type")) {
                this.type = json.getString("type");
            }
            if(json.has("country_code")) {
                this.country_code = json.getString("country_code");
            }
            if(json.has("country_name")) {
                this.country_name = json.getString("country_name");
            }
            if(json.has("dest_name")) {
                this.dest_name = json.getString("dest_name");
            }
            if(json.has("timezone")) {
                this.timezone = json.getString("timezone");
            }
            if(json.has("plug_type")) {
                this.plug_type = json.getString("plug_type");
            }
            if(json.has("voltage")) {
                this.voltage = json.getString("voltage");
            }
            if(json.has("bigmac")) {
                this.bigmac = json.getString("bigmac");
            }
            if(json.has("bigmac_price")) {
                this.bigmac_price = json.getString("bigmac_price");
            }
            if(json.has("lat")) {
                this.latitude = json.getString("lat");
            }
            if(json.has("lng")) {
                this.longitude = json.getString("lng");
            }

            if(json.has("images") && !json.isNull("images")) {
                JSONArray images = json.getJSONArray("images");
                // For example, three images set imagesLength to 3 and add three BannerImage
                // objects in array order. A non-object element throws and stops the loop, keeping
                // the images already added.
                if(images != null && images.length() > 0) {
                    this.imagesLength = images.length();
                    for (int i = 0; i < imagesLength; i++) {
                        JSONObject image = images.getJSONObject(i);
                        this.bannerImages.add(new BannerImage(image));
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
