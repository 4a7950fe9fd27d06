/*
 * Replacement server (see StubServer): the backend's dashboard and destination services (destination search and
 * autocomplete, defaults, notices, time zones, visited places) and the weather and exchange-rate services of the
 * backend, of the travel-info host and of the two relay hosts the viewer's older panels name, all from a small
 * seeded table.
 */
package com.taldaro.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Dashboard {

    static final String TRAVEL = "travel-info";
    static final String RELAY = "relay";
    private static final String B = Users.BACKEND;

    /** A destination city and what the dashboard shows of it; weather: base high °C and icon ids by weekday. */
    static final class City {
        final int id;
        final String code;
        final String name;
        final String countryCode;
        final String country;
        final String currency;
        final double lat;
        final double lng;
        final String timezone;
        final String plug;
        final String voltage;
        final String bigmac;
        final int baseHigh;
        final int[] icons;

        City(int id, String code, String name, String countryCode, String country, String currency, double lat,
                double lng, String timezone, String plug, String voltage, String bigmac, int baseHigh, int[] icons) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.countryCode = countryCode;
            this.country = country;
            this.currency = currency;
            this.lat = lat;
            this.lng = lng;
            this.timezone = timezone;
            this.plug = plug;
            this.voltage = voltage;
            this.bigmac = bigmac;
            this.baseHigh = baseHigh;
            this.icons = icons;
        }
    }

    static final List<City> cities = Arrays.asList(
            new City(101, "SEL", "Seoul", "KR", "South Korea", "KRW", 37.5665, 126.9780, "Asia/Seoul", "C", "220V", "4500", 18, new int[] {1, 2, 3, 1, 1, 4, 2}),
            new City(102, "PAR", "Paris", "FR", "France", "EUR", 48.8566, 2.3522, "Europe/Paris", "E", "230V", "5.10", 15, new int[] {3, 3, 2, 1, 5, 2, 1}),
            new City(103, "TYO", "Tokyo", "JP", "Japan", "JPY", 35.6762, 139.6503, "Asia/Tokyo", "A", "100V", "450", 20, new int[] {1, 1, 2, 3, 3, 1, 2}),
            new City(104, "KYO", "Kyoto", "JP", "Japan", "JPY", 35.0116, 135.7681, "Asia/Tokyo", "A", "100V", "450", 21, new int[] {2, 1, 1, 3, 4, 2, 1}),
            new City(105, "NYC", "New York", "US", "United States", "USD", 40.7128, -74.0060, "America/New_York", "A", "120V", "5.69", 17, new int[] {1, 5, 5, 2, 1, 1, 3}),
            new City(106, "LON", "London", "GB", "United Kingdom", "GBP", 51.5074, -0.1278, "Europe/London", "G", "230V", "4.19", 13, new int[] {3, 3, 3, 2, 5, 3, 2}));

    /** Units of each currency per US dollar. */
    static final Map<String, Double> perDollar = new LinkedHashMap<>();
    /** user id → visited city ids. */
    static final Map<Integer, Set<Integer>> visited = new LinkedHashMap<>();

    private Dashboard() {
    }

    static void install(Router r) {
        visited.clear();
        perDollar.clear();
        perDollar.put("USD", 1.0);
        // The rates are a fixed table that is reset on every install, unlike a live rate source.
        // Cross rates come from dollar rates: with base EUR and symbol JPY, 150 / 0.92 rounded to
        // six places gives 163.043478.
        perDollar.put("KRW", 1350.0);
        perDollar.put("EUR", 0.92);
        perDollar.put("JPY", 150.0);
        perDollar.put("GBP", 0.79);
        perDollar.put("CNY", 7.2);
        perDollar.put("THB", 35.0);
        visited.put(1001, new LinkedHashSet<>(Arrays.asList(101, 102, 103)));
        r.hosts(TRAVEL, "restapi.travel-service.example");
        r.guard(TRAVEL, call -> Crypto.signed(call) ? null : Reply.text(401, "UNAUTHORIZED"));

        r.on(B, "GET", "/search/destinations", call -> {
            for (City c : cities) {
                if (c.name.equalsIgnoreCase(String.valueOf(call.q("dest_name")))
                        && (call.q("country_code") == null || c.countryCode.equalsIgnoreCase(call.q("country_code")))) {
                    return Json.ok(info(c));
                }
            }
            return Json.fail(1011);
        });
        r.on(B, "GET", "/search/destinations/autocomplete", call -> {
            String q = String.valueOf(call.q("query")).toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (City c : cities) {
                if (!q.isEmpty() && (c.name.toLowerCase(Locale.ROOT).startsWith(q) || c.country.toLowerCase(Locale.ROOT).startsWith(q))) {
                    out.add(info(c));
                }
            }
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
        r.on(B, "GET", "/destinations/init", call -> Json.ok(Json.obj("home", info(cities.get(0)),
                "destination", info(cities.get(1)))));
        r.on(B, "GET", "/notices", call -> Json.ok(List.of(
                Json.obj("id", 1, "type", "notice", "title", "Welcome to Travalloon", "contents",
                        "Plan your trip on the dashboard.", "banner_image", "http://images.example/notice/1/banner.png",
                        "detail_image", "http://images.example/notice/1/detail.png", "link_url", null,
                        "expire_date", date(30, "yyyy-MM-dd"), "created_date", date(-1, "yyyy-MM-dd")))));
        r.on(B, "GET", "/timezones", call -> {
            // Any coordinate maps to one of the six seeded cities, picked by squared distance in
            // degrees. A real time-zone lookup resolves the zone at the exact point instead.
            City c = nearest(call);
            return c == null ? Reply.json(Json.obj("status", "INVALID_REQUEST"))
                    : Reply.json(Json.obj("timezoneId", c.timezone, "countryCode", c.countryCode));
        });
        r.on(B, "GET", "/v2/weathers", Dashboard::weather);
        r.on(TRAVEL, "GET", "/v2/weathers", Dashboard::weather);
        r.on(B, "GET", "/exchanges", Dashboard::exchange);
        r.on(TRAVEL, "GET", "/exchanges", Dashboard::exchange);
        r.hosts(RELAY, "api.travel-proxy.example", "api.rate-relay.example");
        r.on(RELAY, "GET", "/cache/proxy.php", Dashboard::relay);

        r.on(B, "GET", "/users/{uid}/places", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            JsonObject out = summary(u.id);
            List<Object> list = new ArrayList<>();
            for (City c : cities) {
                if (visitedBy(u.id).contains(c.id)) {
                    list.add(destination(c, u.id));
                }
            }
            out.add("list", Json.of(list));
            return Json.ok(out);
        });
        r.on(B, "GET", "/users/{uid}/places/summary", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(summary(u.id));
        });
        r.on(B, "*", "/users/{uid}/places/{city}", call -> {
            Store.User u = Store.user(call.var("uid"));
            City c = city(call.intVar("city"));
            if (u == null || c == null) {
                return Json.fail(1011);
            }
            if ("POST".equals(call.method)) {
                visitedBy(u.id).add(c.id);
            } else if ("DELETE".equals(call.method)) {
                visitedBy(u.id).remove(c.id);
            } else {
                return Json.fail(1010);
            }
            return Json.ok(summary(u.id));
        });
        r.on(B, "GET", "/destinations/havebeen", call -> {
            int uid = call.intQ("user_id", -1);
            List<City> all = new ArrayList<>(cities);
            if (call.intQ("sort", 0) == 1) {
                all.sort((a, b) -> a.name.compareTo(b.name));
            } else {
                all.sort((a, b) -> visitors(b) - visitors(a));
            }
            int offset = Math.max(0, call.intQ("offset", 0));
            List<Object> list = new ArrayList<>();
            for (int i = offset; i < Math.min(all.size(), offset + 20); i++) {
                list.add(destination(all.get(i), uid));
            }
            JsonObject out = summary(uid);
            out.add("list", Json.of(list));
            out.addProperty("total_count", all.size());
            return Json.ok(out);
        });
        r.on(B, "GET", "/search/havebeen_places", call -> {
            String q = String.valueOf(call.q("query")).toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (City c : cities) {
                if (!q.isEmpty() && (c.name + " " + c.country).toLowerCase(Locale.ROOT).contains(q)) {
                    out.add(destination(c, call.intQ("user_id", -1)));
                }
            }
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
    }

    static City city(int id) {
        for (City c : cities) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static Set<Integer> visitedBy(int uid) {
        return visited.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private static int visitors(City c) {
        int n = 0;
        for (Set<Integer> s : visited.values()) {
            n += s.contains(c.id) ? 1 : 0;
        }
        return n;
    }

    /** Counts and the level title: [level, what it means]. */
    private static JsonObject summary(int uid) {
        Set<String> countries = new LinkedHashSet<>();
        Set<Integer> mine = visitedBy(uid);
        for (City c : cities) {
            if (mine.contains(c.id)) {
                countries.add(c.countryCode);
            }
        }
        int n = mine.size();
        String level = n == 0 ? "Homebody" : n < 3 ? "Wanderer" : n < 5 ? "Explorer" : "Globetrotter";
        return Json.obj("destination_count", n, "country_count", countries.size(), "level_title",
                List.of(level, n + (n == 1 ? " city" : " cities") + " in " + countries.size()
                        + (countries.size() == 1 ? " country" : " countries")));
    }

    private static JsonObject destination(City c, int uid) {
        return Json.obj("id", c.id, "dest_code", c.code, "dest_name", c.name, "country_code", c.countryCode,
                "country_name", c.country, "img_url", "http://images.example/destination/" + c.code + ".png",
                "lat", c.lat, "lng", c.lng, "type", "city", "havebeen_count", visitors(c),
                "ihavebeen", visitedBy(uid).contains(c.id) ? 1 : 0);
    }

    /** A destination as DestinationInfo reads it (every value a string, as it reads them). */
    static JsonObject info(City c) {
        Store.User editor = Store.users.get(1001);
        List<Object> images = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            images.add(Json.obj("url", "http://images.example/destination/" + c.code + "/" + i + ".png",
                    "desc", c.name + " " + i, "user_id", String.valueOf(editor.id), "first_name", editor.firstName,
                    "last_name", editor.lastName, "profile_image", Store.brief(editor).get("profile_image"),
                    "verify_badge", editor.verifyBadge));
        }
        return Json.obj("type", "city", "country_code", c.countryCode, "country_name", c.country, "dest_name", c.name,
                "timezone", c.timezone, "plug_type", c.plug, "voltage", c.voltage, "bigmac", c.bigmac + " " + c.currency,
                "bigmac_price", c.bigmac, "lat", String.valueOf(c.lat), "lng", String.valueOf(c.lng),
                "images", images, "address", c.name + ", " + c.country);
    }

    private static City nearest(Call call) {
        String lat = call.q("lat");
        String lng = call.q("long");
        return lat == null || lng == null ? null : nearest(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    private static City nearest(double la, double lo) {
        City best = null;
        double d = Double.MAX_VALUE;
        for (City c : cities) {
            double dd = (c.lat - la) * (c.lat - la) + (c.lng - lo) * (c.lng - lo);
            if (dd < d) {
                best = c;
                d = dd;
            }
        }
        return best;
    }

    private static String date(int days, String pattern) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.add(Calendar.DAY_OF_MONTH, days);
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(cal.getTime());
    }

    /** Five days from today for a city (by code, "city=SEL") or the city nearest to lat/long. */
    private static Reply weather(Call call) {
        City c = null;
        if (call.q("city") != null) {
            for (City x : cities) {
                if (x.code.equalsIgnoreCase(call.q("city")) || x.name.equalsIgnoreCase(call.q("city"))) {
                    c = x;
                }
            }
        } else {
            c = nearest(call);
        }
        return forecast(c);
    }

    private static Reply forecast(City c) {
        if (c == null) {
            return Reply.json(404, Json.obj("error", "unknown place"));
        }
        List<Object> days = new ArrayList<>();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(c.timezone));
        for (int i = 0; i < 5; i++) {
            int dow = cal.get(Calendar.DAY_OF_WEEK) - 1;
            // The forecast is computed from the weekday, not predicted. With index = DAY_OF_WEEK −
            // 1, the high is baseHigh + index mod 3 − 1 and the low is 8 below it. For Seoul on a
            // Tuesday (index 2): 18 + 2 − 1 = 19 °C high and 11 °C low, or 66 °F and 52 °F.
            int high = c.baseHigh + (dow % 3) - 1;
            int low = high - 8;
            days.add(Json.obj("day", cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US),
                    "icon_id", c.icons[dow], "temperature", List.of(
                            Json.obj("unit", "C", "high", high, "low", low),
                            Json.obj("unit", "F", "high", Math.round(high * 9 / 5.0 + 32), "low", Math.round(low * 9 / 5.0 + 32)))));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return Reply.json(Json.obj("city", c.name, "forecasts", days));
    }

    private static Reply exchange(Call call) {
        return rates(call.q("base"), call.q("symbols"));
    }

    /**
     * The relays the viewer's older panels call ("proxy.php?url=<target>"): a weather forecast (".../q/<city or
     * lat,lng>.json") or the latest exchange rates ("latest.json?...&base=X&symbols=Y"), answered from the tables.
     */
    private static Reply relay(Call call) {
        // The target URL is never fetched as a proxy would fetch it. Only its shape is read, and
        // the answer comes from the seeded tables; any other target gets a 404 that echoes it.
        String target = String.valueOf(call.q("url"));
        if (target.contains("/q/") && target.endsWith(".json")) {
            String place = Call.decode(target.substring(target.lastIndexOf("/q/") + 3, target.length() - 5));
            if (place.matches("-?[0-9.]+,-?[0-9.]+")) {
                String[] ll = place.split(",");
                return forecast(nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
            }
            for (City c : cities) {
                if (c.name.replace(" ", "").equalsIgnoreCase(place.replace("_", "").replace(" ", ""))) {
                    return forecast(c);
                }
            }
            return forecast(null);
        }
        if (target.contains("latest.json")) {
            Map<String, String> q = Call.decodeForm(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
            q.putAll(call.query);
            return rates(q.getOrDefault("base", "USD"), q.get("symbols"));
        }
        return Reply.text(404, target);
    }

    private static Reply rates(String baseName, String symbols) {
        String base = String.valueOf(baseName).toUpperCase(Locale.ROOT);
        Double b = perDollar.get(base);
        if (b == null) {
            return Reply.json(400, Json.obj("error", "unknown base " + base));
        }
        Map<String, Object> rates = new LinkedHashMap<>();
        for (String s : (symbols == null || symbols.isEmpty() ? String.join(",", perDollar.keySet()) : symbols).split(",")) {
            Double x = perDollar.get(s.trim().toUpperCase(Locale.ROOT));
            if (x != null) {
                rates.put(s.trim().toUpperCase(Locale.ROOT), Math.round(x / b * 1e6) / 1e6);
            }
        }
        return Reply.json(Json.obj("base", base, "date", date(0, "yyyy-MM-dd"), "rates", rates));
    }
}
