/*
 * Static parsers that turn a JSON response string into lists of destinations, counts and level
 * titles. Each one reads below the top-level results key. On a JSONException it prints the stack
 * trace and returns a default: an empty or partly filled list, 0, or an empty string. Most methods
 * expect results to be an object holding named fields. parseSearchHaveBeenCities instead expects
 * results to be the array of destinations itself.
 */
package com.taldaro.api;

import com.taldaro.model.Destination;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaveBeenParser
{
    /**************************************************************************************************/
    /* METHOD
    /**************************************************************************************************/
    public static ArrayList<Destination> parseHaveBeenCities(String results) {
        // Builds one Destination per element of results.list, in order. If an element is not an
        // object, parsing stops there and the destinations built so far are returned.
        ArrayList<Destination> destinations = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(results);
            // getJSONObject throws, rather than returning null, when results is missing, so that
            // case ends in the catch with an empty list.
            JSONObject resultsJson = json.getJSONObject("results");

            if (resultsJson != null) {
                JSONArray destinationsJson = resultsJson.getJSONArray("list");
                if (destinationsJson != null) {
                    for (int i=0; i<destinationsJson.length();i++) {
                        destinations.add(new Destination(destinationsJson.getJSONObject(i)));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return destinations;
    }

    public static int parseHaveBeenCountryCount(String results) {
        // 0 is returned both for a real zero and when country_count is missing or not numeric, so
        // callers cannot tell these apart.
        int count = 0;
        try {
            JSONObject json = new JSONObject(results);
            JSONObject resultsJson = json.getJSONObject("results");

            if (resultsJson != null)
                count = resultsJson.getInt("country_count");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    public static int parseHaveBeenDestinationCount(String results) {
        // Reads results.destination_count, with the same 0 fallback as the country count.
        int count = 0;
        try {
            JSONObject json = new JSONObject(results);
            JSONObject resultsJson = json.getJSONObject("results");

            if (resultsJson != null)
                count = resultsJson.getInt("destination_count");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    public static String parseHaveBeenLevel(String results) {
        // Returns only the first element of results.level_title. The result is the empty string if
        // the array is missing or empty.
        String levelTitle = "";
        try {
            JSONObject json = new JSONObject(results);
            JSONObject resultsJson = json.getJSONObject("results");

            if (resultsJson != null) {
                JSONArray levelTitles = resultsJson.getJSONArray("level_title");
                if (levelTitles != null)
                    levelTitle = levelTitles.getString(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return levelTitle;
    }

    public static String parseHaveBeenLevelTitle(String results) {
        // Joins the first two level_title elements with a newline, so ["A","B"] gives "A\nB". With
        // fewer than two elements, getString throws and the result stays empty rather than
        // partial.
        String levelTitle = "";
        try {
            JSONObject json = new JSONObject(results);
            JSONObject resultsJson = json.getJSONObject("results");

            if (resultsJson != null) {
                JSONArray levelTitles = resultsJson.getJSONArray("level_title");
                if (levelTitles != null) {
                    levelTitle = String.format("%s\n%s",
                            levelTitles.getString(0), levelTitles.getString(1));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return levelTitle;
    }

    public static int parseHaveBeenTotalCount(String results) {
        // Reads results.total_count, with the same 0 fallback as the other counts.
        int count = 0;
        try {
            JSONObject json = new JSONObject(results);
            JSONObject resultsJson = json.getJSONObject("results");

            if (resultsJson != null)
                count = resultsJson.getInt("total_count");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    public static ArrayList<Destination> parseSearchHaveBeenCities(String results) {
        // Here results is itself the array of destinations, not an object holding list as in
        // parseHaveBeenCities. A response shaped for one of these methods yields an empty list
        // from the other.
        ArrayList<Destination> destinations = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(results);
            JSONArray destinationsJson = json.getJSONArray("results");
            if (destinationsJson != null) {
                for (int i=0; i<destinationsJson.length(); i++) {
                    destinations.add(new Destination(destinationsJson.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return destinations;
    }

}
