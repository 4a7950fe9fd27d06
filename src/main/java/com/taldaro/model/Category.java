/*
 * Holds one category, filled either from explicit values or from a JSON object whose optional keys
 * map onto the public fields. Identity is the numeric id alone: equals and hashCode both use it,
 * so two instances with the same id but different titles count as one in sets and maps.
 */
package com.taldaro.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    private static final String KEY_CATEGORY_ID  = "category_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LOGO = "logo";
    private static final String KEY_BANNER = "banner";
    private static final String KEY_BANNER_LINK = "banner_link";

    public int id;
    public String title;
    public String banner;
    public String bannerLink;
    public String logo;
    /**
     * Stays -1 unless the three-argument constructor supplies a value.
     */
    public int resourceId = -1;

    public Category(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if(null != o && o instanceof Category) {
            Category item = (Category)o;
            if(id == item.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public Category(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public Category(int id, String title, int resourceId) {
        this.id = id;
        this.title = title;
        this.resourceId = resourceId;
    }

    /**
     * Each key is read only if present, so absent keys leave strings null and id 0. A
     * JSONException is printed and swallowed, keeping whatever fields were assigned before it.
     */
    public Category(JSONObject object) {
        try {
            if (object.has(KEY_CATEGORY_ID)) {
                this.id = object.getInt(KEY_CATEGORY_ID);
            }
            if (object.has(KEY_TITLE)) {
                this.title = object.getString(KEY_TITLE);
            }
            if (object.has(KEY_BANNER)) {
                this.banner = object.getString(KEY_BANNER);
            }
            if (object.has(KEY_BANNER_LINK)) {
                this.bannerLink = object.getString(KEY_BANNER_LINK);
            }
            if (object.has(KEY_LOGO)) {
                this.logo = object.getString(KEY_LOGO);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
