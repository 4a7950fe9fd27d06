/*
 * Replacement server (see StubServer), backend service for Mingle, the travellers' feed: posts (questions, tips,
 * show-offs), comments, likes, bookmarks, tags and tag follows, mentions, search; asking a question spends mileage.
 */
package com.taldaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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

final class Mingle {

    /** Mileage a question ("Q") costs; tips and show-offs are free. */
    static final int QUESTION_COST = 10;
    private static final int PAGE = 20;
    private static final String B = Users.BACKEND;

    static class Entry {
        int id;
        int userId;
        String contents;
        String videoId;
        Double lat;
        Double lng;
        String placeId;
        List<String> images = new ArrayList<>();
        String created = now();
        final Set<Integer> likes = new LinkedHashSet<>();
        boolean deleted;
    }

    static final class Post extends Entry {
        String type;
        String title;
        String internalLink;
        List<String> tags = new ArrayList<>();
        final Set<Integer> bookmarks = new LinkedHashSet<>();
        final List<Entry> answers = new ArrayList<>();
        int views;
    }

    static final Map<Integer, Post> posts = new LinkedHashMap<>();
    static final Map<Integer, Entry> answers = new LinkedHashMap<>();
    /** user id → followed tags ("#Paris"). */
    static final Map<Integer, Set<String>> tagFollows = new LinkedHashMap<>();

    private Mingle() {
    }

    /** Now as the app reads a date (DateFormatter): ISO 8601 with milliseconds and a literal Z. */
    static String now() {
        return Store.now().replace(' ', 'T') + ".000Z";
    }

    static void install(Router r) {
        posts.clear();
        answers.clear();
        tagFollows.clear();
        seed();
        Store.count("question_count", u -> count(p -> p.userId == u.id));
        Store.count("mingle_count", u -> count(p -> p.userId == u.id));
        Store.count("answer_count", u -> answersBy(u.id).size());
        Store.count("bookmark_count", u -> count(p -> p.bookmarks.contains(u.id)));
        Store.count("following_tag_count", u -> tagsOf(u.id).size());

        r.on(B, "GET", "/questions", call -> page(call, p -> true));
        r.on(B, "GET", "/questions/pick/editors", call -> {
            List<Object> out = new ArrayList<>();
            for (Post p : live(p -> "editor".equals(owner(p).verifyType))) {
                if (out.size() < 5) {
                    out.add(card(p));
                }
            }
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
        r.on(B, "POST", "/questions", call -> {
            JsonObject in = call.json();
            Store.User u = Store.user(Json.str(in, "user_id"));
            String type = Json.str(in, "type");
            if (u == null || type == null || empty(Json.str(in, "title")) || empty(Json.str(in, "contents"))) {
                return Json.fail(1010);
            }
            Post p = new Post();
            synchronized (Mingle.class) {
                if ("Q".equals(type)) {
                    if (u.mileage < QUESTION_COST) {
                        return Json.fail(1040);
                    }
                    u.mileage -= QUESTION_COST;
                }
                p.id = Store.nextId();
                p.userId = u.id;
                p.type = type;
                fill(p, in);
                posts.put(p.id, p);
            }
            for (Map.Entry<Integer, Set<String>> f : new ArrayList<>(tagFollows.entrySet())) {
                if (p.tags.stream().anyMatch(f.getValue()::contains)) {
                    Users.notify(f.getKey(), "NOTIFICATION_MYTAG_QUESTION", p.id, u);
                }
            }
            return Json.ok(detail(p));
        });
        r.on(B, "GET", "/questions/{q}", call -> {
            Post p = post(call.var("q"));
            if (p == null) {
                return Json.fail(1011);
            }
            p.views++;
            return Json.ok(detail(p));
        });
        r.on(B, "PUT", "/questions/{q}", call -> {
            Post p = post(call.var("q"));
            JsonObject in = call.json();
            if (p == null) {
                return Json.fail(1011);
            }
            if (p.userId != Json.num(in, "user_id", -1)) {
                return Json.fail(1010);
            }
            synchronized (Mingle.class) {
                fill(p, in);
            }
            return Json.ok(detail(p));
        });
        r.on(B, "DELETE", "/questions/{q}/users/{uid}", call -> {
            Post p = post(call.var("q"));
            if (p == null) {
                return Json.fail(1011);
            }
            if (p.userId != call.intVar("uid")) {
                return Json.fail(1010);
            }
            p.deleted = true;
            return Json.ok();
        });
        r.on(B, "GET", "/questions/{uid}/available_mileage", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : u.mileage < QUESTION_COST ? Json.fail(1040) : Json.ok(u.mileage);
        });
        r.on(B, "*", "/likes/{uid}/question/{q}", call -> {
            Post p = post(call.var("q"));
            Store.User u = Store.user(call.var("uid"));
            if (p == null || u == null) {
                return Json.fail(1011);
            }
            if (toggle(p.likes, u.id, call.method)) {
                Users.notify(p.userId, "NOTIFICATION_MYQUESTION_LIKE", p.id, u);
            }
            return Json.ok(p.likes.size());
        });
        r.on(B, "*", "/questions/{q}/bookmarks/{uid}", call -> {
            Post p = post(call.var("q"));
            Store.User u = Store.user(call.var("uid"));
            if (p == null || u == null) {
                return Json.fail(1011);
            }
            toggle(p.bookmarks, u.id, call.method);
            return Json.ok(p.bookmarks.size());
        });
        r.on(B, "GET", "/questions/{q}/likeusers", call -> {
            Post p = post(call.var("q"));
            return p == null ? Json.fail(1011) : users(p.likes, call.intQ("offset", 0));
        });

        r.on(B, "GET", "/questions/{q}/answers", call -> {
            Post p = post(call.var("q"));
            return p == null ? Json.fail(1011) : Json.ok(answerPage(p, call.intQ("offset", 0)));
        });
        r.on(B, "POST", "/questions/{q}/answers", call -> {
            Post p = post(call.var("q"));
            JsonObject in = call.json();
            Store.User u = Store.user(Json.str(in, "user_id"));
            if (p == null) {
                return Json.fail(1011);
            }
            if (u == null || empty(Json.str(in, "contents"))) {
                return Json.fail(1010);
            }
            Entry a = new Entry();
            Set<Integer> others = new LinkedHashSet<>();
            synchronized (Mingle.class) {
                for (Entry old : p.answers) {
                    if (!old.deleted) {
                        others.add(old.userId);
                    }
                }
                a.id = Store.nextId();
                a.userId = u.id;
                fill(a, in);
                p.answers.add(a);
                answers.put(a.id, a);
            }
            Users.notify(p.userId, "NOTIFICATION_MYQUESTION_ANSWER", p.id, u);
            for (int b : new ArrayList<>(p.bookmarks)) {
                Users.notify(b, "NOTIFICATION_MYBOOKMARK_ANSWER", p.id, u);
            }
            for (int o : others) {
                Users.notify(o, "NOTIFICATION_MYANSWER_OTHERANSWERS", p.id, u);
            }
            return Json.ok(entry(a));
        });
        r.on(B, "PUT", "/questions/{q}/answers/{a}", call -> {
            Entry a = answer(call);
            JsonObject in = call.json();
            if (a == null) {
                return Json.fail(1011);
            }
            if (a.userId != Json.num(in, "user_id", -1)) {
                return Json.fail(1010);
            }
            synchronized (Mingle.class) {
                fill(a, in);
            }
            return Json.ok(entry(a));
        });
        r.on(B, "DELETE", "/questions/{q}/answers/{a}/users/{uid}", call -> {
            Entry a = answer(call);
            if (a == null) {
                return Json.fail(1011);
            }
            if (a.userId != call.intVar("uid")) {
                return Json.fail(1010);
            }
            a.deleted = true;
            return Json.ok();
        });
        r.on(B, "GET", "/questions/{q}/answers/{a}/likeusers", call -> {
            Entry a = answer(call);
            return a == null ? Json.fail(1011) : users(a.likes, call.intQ("offset", 0));
        });
        r.on(B, "*", "/likes/{uid}/answer/{a}", call -> {
            Entry a = answers.get(call.intVar("a"));
            Store.User u = Store.user(call.var("uid"));
            if (a == null || a.deleted || u == null) {
                return Json.fail(1011);
            }
            if (toggle(a.likes, u.id, call.method)) {
                Users.notify(a.userId, "NOTIFICATION_MYANSWER_LIKE", postOf(a).id, u);
            }
            return Json.ok(a.likes.size());
        });
        r.on(B, "GET", "/questions/{q}/answers_users", call -> {
            Post p = post(call.var("q"));
            if (p == null) {
                return Json.fail(1011);
            }
            Set<Integer> ids = new LinkedHashSet<>();
            ids.add(p.userId);
            p.answers.stream().filter(a -> !a.deleted).forEach(a -> ids.add(a.userId));
            ids.remove(call.intQ("user_id", -1));
            return atUsers(ids, null);
        });

        r.on(B, "GET", "/search/questions", call -> {
            String q = String.valueOf(call.q("query"));
            String type = String.valueOf(call.q("type"));
            int uid = Call.toInt(q, -1);
            if ("user".equals(type)) {
                return page(call, p -> p.userId == uid);
            } else if ("bookmark".equals(type)) {
                return page(call, p -> p.bookmarks.contains(uid));
            } else if ("tag".equals(type)) {
                return page(call, p -> p.tags.contains(tag(q)));
            }
            return page(call, p -> matches(p, q));
        });
        r.on(B, "GET", "/search/answers", call -> {
            int uid = Call.toInt(call.q("query"), -1);
            return page(call, p -> p.answers.stream().anyMatch(a -> !a.deleted && a.userId == uid));
        });
        r.on(B, "GET", "/search/questions/count", call ->
                Json.ok(Json.obj("count", live(p -> matches(p, String.valueOf(call.q("query")))).size())));
        r.on(B, "GET", "/search/tags", call -> {
            String q = String.valueOf(call.q("query")).replace("#", "").toLowerCase(Locale.ROOT);
            Map<String, Integer> scores = new LinkedHashMap<>();
            for (Post p : live(p -> true)) {
                for (String t : p.tags) {
                    if (t.substring(1).toLowerCase(Locale.ROOT).startsWith(q)) {
                        scores.merge(t, 1, Integer::sum);
                    }
                }
            }
            List<Object> out = new ArrayList<>();
            scores.forEach((t, n) -> out.add(Json.obj("tag", t, "score", n)));
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
        r.on(B, "POST", "/questions/suggest_tags", call -> {
            String text = String.valueOf(Json.str(call.json(), "contents")).toLowerCase(Locale.ROOT);
            Set<String> out = new LinkedHashSet<>();
            for (String word : text.split("[^\\p{L}\\p{N}#]+")) {
                if (word.startsWith("#") && word.length() > 1) {
                    out.add(tag(word));
                }
            }
            for (Post p : live(p -> true)) {
                for (String t : p.tags) {
                    if (text.contains(t.substring(1).toLowerCase(Locale.ROOT))) {
                        out.add(t);
                    }
                }
            }
            return Json.ok(Json.obj("tags", new ArrayList<>(out)));
        });

        r.on(B, "POST", "/v2/users/{uid}/questions/tags/follow", call -> followTags(call, true));
        r.on(B, "POST", "/v2/users/{uid}/questions/tags/unfollow", call -> followTags(call, false));
        r.on(B, "GET", "/users/{uid}/questions/tags/following", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(new ArrayList<>(tagsOf(u.id)));
        });
        r.on(B, "GET", "/users/{uid}/questions/tags/following/count", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(Json.obj("count", tagsOf(u.id).size()));
        });
    }

    static synchronized Set<String> tagsOf(int uid) {
        return tagFollows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private static Reply followTags(Call call, boolean follow) {
        Store.User u = Store.user(call.var("uid"));
        JsonObject in = call.secureJson();
        if (u == null || !in.has("tags") || !in.get("tags").isJsonArray()) {
            return Json.fail(1010);
        }
        synchronized (Mingle.class) {
            Set<String> mine = tagsOf(u.id);
            for (JsonElement t : in.getAsJsonArray("tags")) {
                if (follow) {
                    mine.add(tag(t.getAsString()));
                } else {
                    mine.remove(tag(t.getAsString()));
                }
            }
            return Json.ok(new ArrayList<>(mine));
        }
    }

    /** Tags are kept as "#Word". */
    static String tag(String t) {
        String s = t.trim();
        return s.startsWith("#") ? s : "#" + s;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean matches(Post p, String q) {
        String s = q.toLowerCase(Locale.ROOT);
        return p.title.toLowerCase(Locale.ROOT).contains(s) || p.contents.toLowerCase(Locale.ROOT).contains(s)
                || p.tags.stream().anyMatch(t -> t.toLowerCase(Locale.ROOT).contains(s));
    }

    private static synchronized int count(Predicate<Post> f) {
        return live(f).size();
    }

    static synchronized List<Post> live(Predicate<Post> f) {
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) {
            if (!p.deleted && Store.users.get(p.userId) != null && !Store.users.get(p.userId).deactivated && f.test(p)) {
                out.add(0, p);
            }
        }
        return out;
    }

    static synchronized List<Entry> answersBy(int uid) {
        List<Entry> out = new ArrayList<>();
        for (Entry a : answers.values()) {
            if (!a.deleted && a.userId == uid && !postOf(a).deleted) {
                out.add(a);
            }
        }
        return out;
    }

    static synchronized Post postOf(Entry a) {
        for (Post p : posts.values()) {
            if (p.answers.contains(a)) {
                return p;
            }
        }
        return null;
    }

    private static Post post(String id) {
        Post p = posts.get(Call.toInt(id, -1));
        return p == null || p.deleted ? null : p;
    }

    private static Entry answer(Call call) {
        Post p = post(call.var("q"));
        Entry a = answers.get(call.intVar("a"));
        return p == null || a == null || a.deleted || !p.answers.contains(a) ? null : a;
    }

    /** POST adds, DELETE removes; true when a POST added. */
    private static synchronized boolean toggle(Set<Integer> set, int uid, String method) {
        if ("DELETE".equals(method)) {
            set.remove(uid);
            return false;
        }
        return set.add(uid);
    }

    private static void fill(Entry e, JsonObject in) {
        if (in.has("contents")) e.contents = Json.str(in, "contents");
        if (in.has("video_id")) e.videoId = Json.str(in, "video_id");
        if (in.has("lat")) e.lat = in.get("lat").isJsonNull() ? null : in.get("lat").getAsDouble();
        if (in.has("lng")) e.lng = in.get("lng").isJsonNull() ? null : in.get("lng").getAsDouble();
        if (in.has("place_id")) e.placeId = Json.str(in, "place_id");
        if (in.has("images") && in.get("images").isJsonArray()) {
            e.images = new ArrayList<>();
            for (JsonElement i : in.getAsJsonArray("images")) {
                e.images.add(i.getAsString());
            }
        }
        if (e instanceof Post && in.has("title")) {
            ((Post) e).title = Json.str(in, "title");
        }
        if (e instanceof Post && in.has("tags") && in.get("tags").isJsonArray()) {
            Post p = (Post) e;
            p.tags = new ArrayList<>();
            for (JsonElement t : in.getAsJsonArray("tags")) {
                p.tags.add(tag(t.getAsString()));
            }
        }
    }

    static Store.User owner(Entry e) {
        return Store.users.get(e.userId);
    }

    /** An uploaded Mingle image, by the file name the app sends (or a URL kept on edit). */
    static String image(String name) {
        if (name.startsWith("http")) {
            return name;
        }
        String path = Crypto.setting("ask_image_url");
        return "https://" + Books.UPLOAD_HOST + "/" + Books.encodePath((path == null ? "community/ask/image_test/" : path) + name);
    }

    private static String thumbnail(String name) {
        return name.startsWith("http") ? name : image(name).replace(Books.UPLOAD_HOST + "/", Books.UPLOAD_HOST + "/resized/");
    }

    private static JsonObject author(Entry e, JsonObject o) {
        Store.User u = owner(e);
        o.addProperty("user_id", u.id);
        o.addProperty("first_name", u.firstName);
        o.addProperty("last_name", u.lastName);
        o.add("profile_image", Store.brief(u).get("profile_image"));
        o.addProperty("verify_type", u.verifyType);
        o.addProperty("verify_name", u.verifyName);
        o.addProperty("verify_name_ko", u.verifyNameKo);
        o.addProperty("verify_badge", u.verifyBadge);
        if (e.videoId != null) {
            o.add("video_details", Google.videoDetails(e.videoId));
        }
        return o;
    }

    /** A post as MingleCard reads it. */
    static JsonObject card(Post p) {
        return author(p, Json.obj("id", p.id, "type", p.type, "title", p.title, "contents", p.contents,
                "video_id", p.videoId, "question_image", p.images.isEmpty() ? null : image(p.images.get(0)),
                "thumbnail_image", p.images.isEmpty() ? null : thumbnail(p.images.get(0)),
                "answers_count", p.answers.stream().filter(a -> !a.deleted).count(), "like_count", p.likes.size()));
    }

    /** A comment as Post (Question) reads it. */
    static JsonObject entry(Entry e) {
        List<String> urls = new ArrayList<>();
        e.images.forEach(i -> urls.add(image(i)));
        return author(e, Json.obj("id", e.id, "contents", e.contents, "video_id", e.videoId, "lat", e.lat,
                "lng", e.lng, "place_id", e.placeId, "created_date", e.created, "images", urls,
                "like_users", new ArrayList<>(e.likes)));
    }

    /** A post as QuestionItem reads it, with its first page of comments. */
    static JsonObject detail(Post p) {
        JsonObject o = entry(p);
        o.addProperty("type", p.type);
        o.addProperty("title", p.title);
        o.add("question_image", card(p).get("question_image"));
        o.add("thumbnail_image", card(p).get("thumbnail_image"));
        o.add("tags", Json.of(p.tags));
        o.add("bookmark_users", Json.of(new ArrayList<>(p.bookmarks)));
        o.addProperty("shortId", String.valueOf(p.id));
        o.addProperty("short_url", "https://www.travel-videos.example/#mingle/" + p.id);
        o.addProperty("views", p.views);
        o.addProperty("internal_link", p.internalLink);
        JsonObject page = answerPage(p, 0);
        o.add("answers_count", page.get("answers_count"));
        o.add("answers", page.get("answers"));
        return o;
    }

    private static synchronized JsonObject answerPage(Post p, int offset) {
        List<Entry> live = new ArrayList<>();
        p.answers.stream().filter(a -> !a.deleted).forEach(live::add);
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(live.size(), offset + PAGE); i++) {
            list.add(entry(live.get(i)));
        }
        return Json.obj("answers_count", live.size(), "answers", list);
    }

    private static Reply page(Call call, Predicate<Post> f) {
        List<Post> all = live(f);
        int offset = Math.max(0, call.intQ("offset", 0));
        List<Object> out = new ArrayList<>();
        for (int i = offset; i < Math.min(all.size(), offset + PAGE); i++) {
            out.add(card(all.get(i)));
        }
        return out.isEmpty() ? Json.fail(1011) : Json.ok(Json.obj("list", out, "total_count", all.size()));
    }

    /** Users (liking, following...) as UserProfile lists them, a page of 20 from offset. */
    static Reply users(Set<Integer> ids, int offset) {
        List<Integer> all = new ArrayList<>(ids);
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(0, offset); i < Math.min(all.size(), offset + PAGE); i++) {
            Store.User u = Store.user(String.valueOf(all.get(i)));
            if (u != null) {
                out.add(Store.json(u));
            }
        }
        return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
    }

    /** Users as the mention popup (AtUser) lists them, optionally filtered by name. */
    static Reply atUsers(Set<Integer> ids, String query) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            Store.User u = Store.user(String.valueOf(id));
            String name = u == null ? "" : (u.firstName + " " + u.lastName).toLowerCase(Locale.ROOT);
            if (u != null && (query == null || name.contains(query.toLowerCase(Locale.ROOT)))) {
                out.add(Json.obj("id", u.id, "first_name", u.firstName + " " + u.lastName,
                        "profile_image", Store.brief(u).get("profile_image"), "contents", u.location));
            }
        }
        return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
    }

    private static void seed() {
        Post tip = new Post();
        tip.id = Store.nextId();
        tip.userId = 1001;
        tip.type = "T";
        tip.title = "Night markets of Seoul";
        tip.contents = "Go to Gwangjang market after 7 pm for bindaetteok. #Seoul #Food";
        tip.tags = new ArrayList<>(Arrays.asList("#Seoul", "#Food"));
        posts.put(tip.id, tip);
        Post card = new Post();
        card.id = Store.nextId();
        card.userId = 1001;
        card.type = "V";
        card.title = "Seoul Night Card";
        card.contents = "Markets, palaces and the river by night, in one valloon card. #Seoul";
        card.tags = new ArrayList<>(Arrays.asList("#Seoul"));
        card.internalLink = "travalloon://read?bid=VC2001&category_id=20";
        posts.put(card.id, card);
        Post question = new Post();
        question.id = Store.nextId();
        question.userId = 1002;
        question.type = "Q";
        question.title = "Paris museum pass worth it?";
        question.contents = "Three days in Paris, is the museum pass worth buying? #Paris";
        question.tags = new ArrayList<>(Arrays.asList("#Paris"));
        posts.put(question.id, question);
        Entry answer = new Entry();
        answer.id = Store.nextId();
        answer.userId = 1001;
        answer.contents = "Yes if you visit the Louvre and Orsay on separate days.";
        question.answers.add(answer);
        answers.put(answer.id, answer);
    }
}
