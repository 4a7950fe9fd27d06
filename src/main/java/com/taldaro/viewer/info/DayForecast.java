/*
 * Builds one day's forecast from a JSON object: it reads the day label and icon id, then walks the
 * "temperature" array and copies high and low into the Celsius or Fahrenheit fields by each
 * entry's unit.
 */
package com.taldaro.viewer.info;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayForecast {

    public String day;
    public int icon_id;
    public long temp_cels_max;
    public long temp_cels_min;
    public long temp_fahr_max;
    public long temp_fahr_min;

    public DayForecast(JSONObject json) {
        // A null object leaves every field at its default. On a JSONException the trace is
        // printed, and fields read before the failure keep their values while the rest stay
        // default.
        if (json != null) {
            try {
                day = json.getString("day");
                icon_id = json.getInt("icon_id");

                JSONArray temperature = json.getJSONArray("temperature");
                for (int i = 0; i < temperature.length(); ++i) {
                    JSONObject temp = temperature.getJSONObject(i);

                    // The unit test ignores case. An entry with another unit is skipped, and a
                    // later entry with the same unit overwrites an earlier one.
                    if (temp.getString("unit")
                            .equalsIgnoreCase("C")) {
                        temp_cels_max = temp.getLong("high");
                        temp_cels_min = temp.getLong("low");
                    }
                    if (temp.getString("unit")
                            .equalsIgnoreCase("F")) {
                        temp_fahr_max = temp.getLong("high");
                        temp_fahr_min = temp.getLong("low");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
