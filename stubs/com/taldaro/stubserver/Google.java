/*
 * Replacement server (see StubServer): Google's web APIs the app calls: Geocoding (address and reverse), Places
 * autocomplete and details, YouTube Data v3 videos, and the URL shortener; answers come from a small seeded table.
 */
package com.taldaro.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Google {

    static final String MAPS = "google-maps";
    static final String APIS = "google-apis";
    static final String SHORT = "short-links";

    /** A place: name, street, city, country (name, code), lat, lng. */
    static final class Place {
        final String id;
        final String name;
        final String street;
        final String city;
        final String country;
        final String countryCode;
        final double lat;
        final double lng;

        Place(String id, String name, String street, String city, String country, String countryCode, double lat,
                double lng) {
            this.id = id;
            this.name = name;
            this.street = street;
            this.city = city;
            this.country = country;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lng = lng;
        }

        boolean isCity() {
            return street == null;
        }

        String address() {
            return isCity() ? city + ", " + country : street + ", " + city + ", " + country;
        }
    }

    static final List<Place> places = Arrays.asList(
            new Place("p-seoul", "Seoul", null, "Seoul", "South Korea", "KR", 37.5665, 126.9780),
            new Place("p-gwangjang", "Gwangjang Market", "88 Changgyeonggung-ro", "Seoul", "South Korea", "KR", 37.5700, 126.9996),
            new Place("p-paris", "Paris", null, "Paris", "France", "FR", 48.8566, 2.3522),
            new Place("p-louvre", "Louvre Museum", "Rue de Rivoli", "Paris", "France", "FR", 48.8606, 2.3376),
            new Place("p-tokyo", "Tokyo", null, "Tokyo", "Japan", "JP", 35.6762, 139.6503),
            new Place("p-kyoto", "Kyoto", null, "Kyoto", "Japan", "JP", 35.0116, 135.7681),
            new Place("p-newyork", "New York", null, "New York", "United States", "US", 40.7128, -74.0060),
            new Place("p-london", "London", null, "London", "United Kingdom", "GB", 51.5074, -0.1278));

    /** YouTube videos: id → title, duration (ISO 8601). */
    static final Map<String, String[]> youtube = new LinkedHashMap<>();
    static final Map<String, String> shortLinks = new LinkedHashMap<>();

    private Google() {
    }

    static void install(Router r) {
        youtube.clear();
        shortLinks.clear();
        youtube.put("aqz-KE-bpKQ", new String[] {"Seoul night walk", "PT3M20S"});
        youtube.put("dQw4w9WgXcQ", new String[] {"Paris in the rain", "PT4M5S"});
        youtube.put("M7lc1UVf-VE", new String[] {"Kyoto temples", "PT2M40S"});
        youtube.put("ScMzIvxBSi4", new String[] {"Tokyo food alleys", "PT5M12S"});
        // Keys are never checked here, whereas Google's web services refuse a request without a
        // valid key: Maps answers REQUEST_DENIED and YouTube answers with an error.
        r.hosts(MAPS, "maps.googleapis.com");
        r.hosts(APIS, "www.googleapis.com");
        r.hosts(SHORT, "goo.gl");

        // Answers come only from the eight seeded places, matched by substring, whereas Google
        // geocodes any address worldwide.
        r.on(MAPS, "GET", "/maps/api/geocode/json", call -> {
            List<Place> found = new ArrayList<>();
            String address = call.q("address");
            String latlng = call.q("latlng");
            if (address != null) {
                found = search(address);
            } else if (latlng != null && latlng.contains(",")) {
                String[] ll = latlng.split(",");
                // Any coordinate gets the nearest seeded place however far away it is, where
                // Google can answer ZERO_RESULTS. A latlng that is not two numbers throws here
                // instead of giving INVALID_REQUEST.
                Place near = nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()), false);
                found.add(near);
                if (!near.isCity()) {
                    found.add(city(near));
                }
            } else {
                return status("INVALID_REQUEST");
            }
            List<Object> out = new ArrayList<>();
            found.forEach(p -> out.add(geocode(p)));
            return out.isEmpty() ? status("ZERO_RESULTS") : Reply.json(Json.obj("status", "OK", "results", out));
        });
        r.on(MAPS, "GET", "/maps/api/place/autocomplete/json", call -> {
            List<Object> out = new ArrayList<>();
            for (Place p : search(String.valueOf(call.q("input")))) {
                List<Object> terms = new ArrayList<>();
                for (String t : p.address().split(", ")) {
                    terms.add(Json.obj("value", t));
                }
                out.add(Json.obj("description", p.isCity() ? p.address() : p.name + ", " + p.address(),
                        "place_id", p.id, "reference", p.id, "terms", terms));
            }
            // When nothing matches, this stub's ZERO_RESULTS body carries a results array, not the
            // empty predictions array that Google returns.
            return out.isEmpty() ? status("ZERO_RESULTS") : Reply.json(Json.obj("status", "OK", "predictions", out));
        });
        r.on(MAPS, "GET", "/maps/api/place/details/json", call -> {
            // Only placeid and reference are read, so Google's place_id parameter is ignored and a
            // request using it gets INVALID_REQUEST here.
            String id = call.q("placeid") != null ? call.q("placeid") : call.q("reference");
            for (Place p : places) {
                if (p.id.equals(id)) {
                    JsonObject result = geocode(p);
                    result.addProperty("name", p.name);
                    return Reply.json(Json.obj("status", "OK", "result", result));
                }
            }
            return id == null ? status("INVALID_REQUEST") : status("NOT_FOUND");
        });

        r.on(APIS, "GET", "/youtube/v3/videos", call -> {
            List<Object> items = new ArrayList<>();
            // The part parameter is ignored, so status, snippet and contentDetails always come
            // back, whereas YouTube returns only the parts asked for.
            for (String id : String.valueOf(call.q("id")).split(",")) {
                String[] v = youtube.get(id);
                if (v != null) {
                    items.add(Json.obj("kind", "youtube#video", "id", id,
                            "status", Json.obj("uploadStatus", "processed", "privacyStatus", "public", "embeddable", true),
                            "snippet", Json.obj("title", v[0], "thumbnails", Json.obj(
                                    "default", Json.obj("url", thumbnail(id, "default")),
                                    "medium", Json.obj("url", thumbnail(id, "mqdefault")),
                                    "high", Json.obj("url", thumbnail(id, "hqdefault")))),
                            "contentDetails", Json.obj("duration", v[1])));
                }
            }
            return Reply.json(Json.obj("kind", "youtube#videoListResponse", "items", items,
                    "pageInfo", Json.obj("totalResults", items.size(), "resultsPerPage", items.size())));
        });
        r.on(APIS, "POST", "/urlshortener/v1/url", call -> {
            String longUrl = Json.str(call.json(), "longUrl");
            if (longUrl == null || !longUrl.startsWith("http")) {
                return Reply.json(400, Json.obj("error", Json.obj("code", 400, "message", "Invalid value")));
            }
            String code;
            synchronized (Google.class) {
                // Codes count up in base 36 from 1000, so the first is "rs" and the next "rt",
                // unlike goo.gl's random-looking codes.
                code = Integer.toString(shortLinks.size() + 1000, 36);
                shortLinks.put(code, longUrl);
            }
            return Reply.json(Json.obj("kind", "urlshortener#url", "id", "https://goo.gl/" + code, "longUrl", longUrl));
        });
        r.on(SHORT, "GET", "/{code}", call -> {
            String to = shortLinks.get(call.var("code"));
            return to == null ? Reply.text(404, "not found") : new Reply(301, "text/plain", null).header("Location", to);
        });
    }

    static String thumbnail(String youtubeId, String size) {
        return "https://i.ytimg.com/vi/" + youtubeId + "/" + size + ".jpg";
    }

    /** video_details of a post or comment that names a YouTube video. */
    static JsonObject videoDetails(String youtubeId) {
        String[] v = youtube.get(youtubeId);
        return Json.obj("thumbnail_url", thumbnail(youtubeId, "mqdefault"), "duration", v == null ? null : v[1],
                "video_k_id", Watch.idOf(youtubeId));
    }

    private static Reply status(String status) {
        return Reply.json(Json.obj("status", status, "results", new ArrayList<>(), "error_message",
                "ZERO_RESULTS".equals(status) ? null : status));
    }

    static List<Place> search(String query) {
        String q = query.toLowerCase(Locale.ROOT).trim();
        List<Place> out = new ArrayList<>();
        for (Place p : places) {
            String all = (p.name + ", " + p.address()).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && (all.startsWith(q) || all.contains(q) || q.contains(p.name.toLowerCase(Locale.ROOT)))) {
                out.add(p);
            }
        }
        return out;
    }

    static Place nearest(double lat, double lng, boolean cityOnly) {
        Place best = null;
        double d = Double.MAX_VALUE;
        for (Place p : places) {
            double dd = (p.lat - lat) * (p.lat - lat) + (p.lng - lng) * (p.lng - lng);
            if ((!cityOnly || p.isCity()) && dd < d) {
                best = p;
                d = dd;
            }
        }
        return best;
    }

    private static Place city(Place p) {
        for (Place c : places) {
            if (c.isCity() && c.city.equals(p.city)) {
                return c;
            }
        }
        return p;
    }

    private static JsonObject geocode(Place p) {
        List<Object> parts = new ArrayList<>();
        if (!p.isCity()) {
            parts.add(Json.obj("long_name", p.street, "short_name", p.street, "types", Arrays.asList("route")));
        }
        parts.add(Json.obj("long_name", p.city, "short_name", p.city, "types", Arrays.asList("locality", "political")));
        parts.add(Json.obj("long_name", p.country, "short_name", p.countryCode,
                "types", Arrays.asList("country", "political")));
        return Json.obj("place_id", p.id, "formatted_address", p.address(), "address_components", parts,
                "geometry", Json.obj("location", Json.obj("lat", p.lat, "lng", p.lng)),
                "types", p.isCity() ? Arrays.asList("locality", "political") : Arrays.asList("establishment"));
    }
}
