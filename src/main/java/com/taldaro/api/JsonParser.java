/*
 * Turns backend response bodies into plain Java values. Each parser wraps its parsing in one try
 * block, prints any JSONException and returns what it has so far: false, 0, or a list that may be
 * empty or partly filled.
 */
package com.taldaro.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taldaro.container.model.BookInfo;

public class JsonParser {

    /**
     * True only when results is exactly 1. A value of 0 or 2, a missing key, or an unparsable body
     * all give false.
     */
    public static boolean isPurchasedValloonCard(String body) {
        boolean isPurchased = false;
        int count = 0;

        try {
            JSONObject json = new JSONObject(body);
            count = json.getInt("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (count == 1) {
            isPurchased = true;
        }

        return isPurchased;
    }

    /**
     * Reads the nested results.count. A failure returns 0, which callers cannot tell apart from a
     * real count of zero.
     */
    public static int parseDownloadCount(String body) {
        int count = 0;

        try {
            JSONObject json = new JSONObject(body);
            count = json.getJSONObject("results").getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    public static ArrayList<BookInfo> parseSearchContentItems(String body) {
        ArrayList<BookInfo> list = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(body);
            JSONArray contentItems = json.getJSONArray("content_list");

            if (contentItems != null && contentItems.length() > 0) {
                // If element i is not an object, getJSONObject throws and the loop stops, but the
                // items already added are still returned.
                for (int i = 0; i < contentItems.length(); i++) {
                    JSONObject contentItem = contentItems.getJSONObject(i);
                    if (contentItem != null) {
                        BookInfo item = new BookInfo(contentItem);
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<String> parseValloonCards(String body) {
        ArrayList<String> userCardCodeList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(body);
            JSONArray codes = json.getJSONArray("results");

            if (codes != null) {
                // As above, an exception part way through returns the codes read before it.
                for (int i = 0; i < codes.length(); i++) {
                    userCardCodeList.add(codes.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userCardCodeList;
    }
}
