/*
 * Holds a titled map position and page number, parsing latitude and longitude from strings.
 */
package com.taldaro.viewer.info;

public class LocationBookmark {

    public String title;
    public double latitude;
    public double longitude;
    public int page;

    public LocationBookmark(String title, String latitude, String longitude, int page) {
        try {
            this.title = title;
            // If a coordinate string does not parse, the trace is printed and the assignments
            // after it are skipped, so page stays 0.
            this.latitude = Double.parseDouble(latitude);
            this.longitude = Double.parseDouble(longitude);
            this.page = page;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
