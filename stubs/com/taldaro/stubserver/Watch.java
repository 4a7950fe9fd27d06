/*
 * Replacement server (see StubServer), backend service for Watch: travel videos by city, stats, curations and their
 * keywords, video search, likes, bookmarks and comments, and contributed videos.
 */
package com.taldaro.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Keeps videos, curations and contributed items in static in-memory maps and a list, which install
 * clears and reseeds with four videos and two curations before registering the route handlers that
 * read and change them. Video, curation and comment listings page through their items twenty at a
 * time from the offset query value; search takes a limit of at least one. A page that comes out
 * empty answers with failure code 1011. Like and bookmark routes add the user on POST and remove
 * them on DELETE, reject any other method with 1010, and reply with the set's new size. Fetching a
 * single video raises its view count. A removed comment is only flagged, so it stays in the
 * video's list, but listing and editing skip it.
 */
final class Watch {

    private static final String B = Users.BACKEND;

    static final class Video {
        int id;
        String youtubeId;
        String title;
        int cityId;
        String director;
        String produced;
        List<String> tags;
        boolean featured;
        boolean unesco;
        int views;
        final Set<Integer> likes = new LinkedHashSet<>();
        final Set<Integer> bookmarks = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        int id;
        int userId;
        String text;
        String created = Store.now();
        String updated = created;
        boolean removed;
    }

    static final class Curation {
        int id;
        String title;
        String description;
        int userId;
        List<Integer> videos;
        String created = Store.now();
    }

    static final Map<Integer, Video> videos = new LinkedHashMap<>();
    static final Map<Integer, Curation> curations = new LinkedHashMap<>();
    static final List<JsonObject> contributions = new ArrayList<>();

    private Watch() {
    }

    static void install(Router r) {
        videos.clear();
        curations.clear();
        contributions.clear();
        video(201, "aqz-KE-bpKQ", "Seoul night walk", 101, true, false, "Seoul", "Night");
        video(202, "dQw4w9WgXcQ", "Paris in the rain", 102, true, false, "Paris", "Rain");
        video(203, "M7lc1UVf-VE", "Kyoto temples", 104, false, true, "Kyoto", "Temple", "Unesco");
        video(204, "ScMzIvxBSi4", "Tokyo food alleys", 103, false, false, "Tokyo", "Food");
        curation(301, "Cities at night", 201, 202);
        curation(302, "Old Japan", 203, 204);
        Store.count("watch_count", u -> (int) videos.values().stream().filter(v -> v.bookmarks.contains(u.id)).count());

        r.on(B, "GET", "/videos/stats", call -> {
            Map<Integer, List<Video>> byCity = new LinkedHashMap<>();
            videos.values().forEach(v -> byCity.computeIfAbsent(v.cityId, k -> new ArrayList<>()).add(v));
            Set<String> countries = new LinkedHashSet<>();
            List<Object> list = new ArrayList<>();
            byCity.forEach((id, vs) -> {
                Dashboard.City c = Dashboard.city(id);
                countries.add(c.countryCode);
                list.add(Json.obj("c", vs.size(), "ct", c.id, "ctn", c.name, "cr", country(c), "crn", c.country,
                        "lt", c.lat, "lg", c.lng));
            });
            return Json.ok(Json.obj("countries", countries.size(), "cities", byCity.size(), "videos", videos.size(),
                    "videos_by_cities", list));
        });
        r.on(B, "GET", "/videos", call -> page(call, v -> v.cityId == call.intQ("city", -1)
                && country(Dashboard.city(v.cityId)) == call.intQ("country", -1), 20));
        r.on(B, "GET", "/search/videos", call -> {
            String q = String.valueOf(call.q("query")).toLowerCase(Locale.ROOT);
            if ("bookmark".equals(call.q("type"))) {
                // the videos a user keeps (the profile's "my videos"): the query is the user id
                return page(call, v -> v.bookmarks.contains(call.intQ("query", -1)), Math.max(1, call.intQ("limit", 20)));
            }
            return page(call, v -> (v.title + " " + String.join(" ", v.tags) + " " + Dashboard.city(v.cityId).name)
                    .toLowerCase(Locale.ROOT).contains(q), Math.max(1, call.intQ("limit", 20)));
        });
        r.on(B, "GET", "/videos/curation", call -> {
            List<Object> out = new ArrayList<>();
            List<Curation> all = new ArrayList<>(curations.values());
            int offset = Math.max(0, call.intQ("offset", 0));
            for (int i = offset; i < Math.min(all.size(), offset + 20); i++) {
                out.add(curation(all.get(i)));
            }
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
        r.on(B, "GET", "/videos/curation/keywords", call -> {
            Set<String> tags = new LinkedHashSet<>();
            videos.values().forEach(v -> tags.addAll(v.tags));
            List<Object> out = new ArrayList<>();
            tags.forEach(t -> out.add(Json.obj("keyword", t, "image", "http://images.example/keyword/" + t + ".png")));
            return Json.ok(out);
        });
        r.on(B, "GET", "/videos/curation/{id}", call -> {
            Curation c = curations.get(call.intVar("id"));
            return c == null ? Json.fail(1011) : Json.ok(curation(c));
        });
        r.on(B, "GET", "/videos/{v}", call -> {
            Video v = videos.get(call.intVar("v"));
            if (v == null) {
                return Json.fail(1011);
            }
            v.views++;
            return Json.ok(json(v));
        });
        r.on(B, "*", "/likes/{uid}/video/{v}", call -> {
            Video v = videos.get(call.intVar("v"));
            Store.User u = Store.user(call.var("uid"));
            return v == null || u == null ? Json.fail(1011) : toggle(call, v.likes, u.id);
        });
        r.on(B, "*", "/videos/{v}/bookmarks/{uid}", call -> {
            Video v = videos.get(call.intVar("v"));
            Store.User u = Store.user(call.var("uid"));
            return v == null || u == null ? Json.fail(1011) : toggle(call, v.bookmarks, u.id);
        });
        r.on(B, "GET", "/videos/{v}/likeusers", call -> {
            Video v = videos.get(call.intVar("v"));
            return v == null ? Json.fail(1011) : Mingle.users(v.likes, call.intQ("offset", 0));
        });
        r.on(B, "GET", "/videos/{v}/comments", call -> {
            Video v = videos.get(call.intVar("v"));
            if (v == null) {
                return Json.fail(1011);
            }
            List<Object> out = new ArrayList<>();
            List<Comment> live = new ArrayList<>();
            v.comments.stream().filter(c -> !c.removed).forEach(live::add);
            int offset = Math.max(0, call.intQ("offset", 0));
            for (int i = offset; i < Math.min(live.size(), offset + 20); i++) {
                out.add(comment(v, live.get(i)));
            }
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
        r.on(B, "POST", "/videos/{v}/comments", call -> {
            Video v = videos.get(call.intVar("v"));
            JsonObject in = call.json();
            Store.User u = Store.user(Json.str(in, "user_id"));
            String text = Json.str(in, "comments");
            if (v == null) {
                return Json.fail(1011);
            }
            if (u == null || text == null || text.trim().isEmpty()) {
                return Json.fail(1010);
            }
            Comment c = new Comment();
            c.id = Store.nextId();
            c.userId = u.id;
            c.text = text;
            v.comments.add(0, c);
            return Json.ok(comment(v, c));
        });
        r.on(B, "PUT", "/videos/{v}/comments/{c}", call -> editComment(call, false));
        r.on(B, "PUT", "/videos/{v}/comments/{c}/remove", call -> editComment(call, true));
        r.on(B, "POST", "/v2/users/contribute/contents", call -> {
            JsonObject in = call.secureJson();
            if (Store.user(Json.str(in, "user_id")) == null) {
                return Json.fail(1010);
            }
            in.addProperty("created_date", Store.now());
            contributions.add(in);
            return Json.ok(in);
        });
    }

    /** Watch's own id of a YouTube video, 0 when Watch has none. */
    static int idOf(String youtubeId) {
        for (Video v : videos.values()) {
            if (v.youtubeId.equals(youtubeId)) {
                return v.id;
            }
        }
        return 0;
    }

    private static int country(Dashboard.City c) {
        return 10 + Dashboard.cities.stream().map(x -> x.countryCode).distinct().toList().indexOf(c.countryCode);
    }

    private static void video(int id, String youtubeId, String title, int cityId, boolean featured, boolean unesco,
            String... tags) {
        Video v = new Video();
        v.id = id;
        v.youtubeId = youtubeId;
        v.title = title;
        v.cityId = cityId;
        v.featured = featured;
        v.unesco = unesco;
        v.director = "Travalloon studio";
        v.produced = "2016-05-01";
        v.tags = Arrays.asList(tags);
        videos.put(id, v);
    }

    private static void curation(int id, String title, Integer... videoIds) {
        Curation c = new Curation();
        c.id = id;
        c.title = title;
        c.description = title + ", picked by our editor";
        c.userId = 1001;
        c.videos = Arrays.asList(videoIds);
        curations.put(id, c);
    }

    private static Reply toggle(Call call, Set<Integer> set, int uid) {
        if ("POST".equals(call.method)) {
            set.add(uid);
        } else if ("DELETE".equals(call.method)) {
            set.remove(uid);
        } else {
            return Json.fail(1010);
        }
        return Json.ok(set.size());
    }

    private static Reply editComment(Call call, boolean remove) {
        Video v = videos.get(call.intVar("v"));
        JsonObject in = call.json();
        for (Comment c : v == null ? new ArrayList<Comment>() : v.comments) {
            if (c.id == call.intVar("c") && !c.removed) {
                if (c.userId != Json.num(in, "user_id", -1) || (!remove && Json.str(in, "comments") == null)) {
                    return Json.fail(1010);
                }
                if (remove) {
                    c.removed = true;
                } else {
                    c.text = Json.str(in, "comments");
                    c.updated = Store.now();
                }
                return Json.ok(comment(v, c));
            }
        }
        return Json.fail(1011);
    }

    private static JsonObject comment(Video v, Comment c) {
        Store.User u = Store.users.get(c.userId);
        return Json.obj("id", c.id, "video_id", v.id, "user_id", u.id, "comments", c.text, "first_name", u.firstName,
                "last_name", u.lastName, "profile_image", Store.brief(u).get("profile_image"), "verify_badge",
                u.verifyBadge, "created_date", c.created, "updated_date", c.updated, "type", "comment");
    }

    static JsonObject json(Video v) {
        Dashboard.City c = Dashboard.city(v.cityId);
        List<Object> tags = new ArrayList<>();
        for (String t : v.tags) {
            tags.add(Json.obj("id", t.toLowerCase(Locale.ROOT), "name", t, "synonyms", null,
                    "image", "http://images.example/keyword/" + t + ".png"));
        }
        Store.User editor = Store.users.get(1001);
        String[] yt = Google.youtube.get(v.youtubeId);
        return Json.obj("id", v.id, "title", v.title, "video_uid", v.youtubeId,
                "video_url", "https://www.youtube.com/watch?v=" + v.youtubeId,
                "video_thumbnail_url", Google.thumbnail(v.youtubeId, "mqdefault"),
                "video_duration", yt == null ? null : yt[1], "country_id", country(c), "country_name", c.country,
                "city_id", c.id, "city_name", c.name, "lat", c.lat, "lng", c.lng, "production_date", v.produced,
                "production_director", v.director, "is_Featured", v.featured ? 1 : 0, "is_Unesco", v.unesco ? 1 : 0,
                "tags", tags, "video_provider", Store.brief(editor), "like_count", v.likes.size(),
                "like_users", new ArrayList<>(v.likes), "bookmark_count", v.bookmarks.size(),
                "bookmark_users", new ArrayList<>(v.bookmarks), "views", v.views, "type", "video");
    }

    private static JsonObject curation(Curation c) {
        Store.User u = Store.users.get(c.userId);
        List<Object> list = new ArrayList<>();
        c.videos.forEach(id -> list.add(json(videos.get(id))));
        Video first = videos.get(c.videos.get(0));
        return Json.obj("id", c.id, "title", c.title, "description", c.description, "created_date", iso(c.created),
                "cover_image", Google.thumbnail(first.youtubeId, "hqdefault"),
                "thumbnail_image", Google.thumbnail(first.youtubeId, "mqdefault"), "user_id", u.id,
                "first_name", u.firstName, "last_name", u.lastName, "profile_image", Store.brief(u).get("profile_image"),
                "verify_badge", u.verifyBadge, "videos", list);
    }

    /** A curation's date as the app parses it (DateFormatter): ISO 8601 with milliseconds and a literal Z. */
    private static String iso(String date) {
        return date.replace(' ', 'T') + ".000Z";
    }

    private static Reply page(Call call, Predicate<Video> f, int limit) {
        List<Video> all = new ArrayList<>();
        videos.values().stream().filter(f).forEach(all::add);
        int offset = Math.max(0, call.intQ("offset", 0));
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            out.add(json(all.get(i)));
        }
        return out.isEmpty() ? Json.fail(1011) : Json.ok(Json.obj("list", out, "total_count", all.size()));
    }
}
