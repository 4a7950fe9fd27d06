/*
 * Replacement server (see StubServer): the content server (a licence server: activation, status, code content lists
 * and download URLs are always refused with the error ActivationApi handles), S3 (keeps what is PUT, returns it on GET)
 * the backend's S3 and access-code endpoints, and the content store: its catalogue and search, the download URL of a
 * title, the book files themselves (zip books built from the catalogue, served with byte ranges), valloon cards bought
 * with mileage, the backend's download records, and the game server's resources of a book.
 */
package com.taldaro.stubserver;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * All objects, access codes, cards and download counts live in static in-memory maps, and each
 * install empties them. An upload therefore lasts only until the next install or the end of the
 * process, unlike S3, which keeps an object until it is deleted.
 */
final class Books {

    static final String CMS = "cms";
    static final String STORE = "store";
    static final String CDN = "cdn";
    static final String PUBLISHER = "publisher";
    static final String CDN_HOST = "cdn.bookshelf.example";
    static final String GAME = "game";
    static final String GAME_HOST = "game.contentstore.example";
    static final String S3 = "s3";
    static final String UPLOAD_HOST = "uploads.s3.amazonaws.com";
    /** Where S3Uploader puts profile and background images (its defaults, or the app's settings). */
    static final String PROFILE_PATH = "profile_image_url";
    static final String BACKGROUND_PATH = "background_image_url";
    private static final long URL_LIFETIME_MS = 15 * 60 * 1000;

    static final class S3Object {
        final String type;
        final byte[] data;

        S3Object(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** "bucket/key" → object. */
    static final Map<String, S3Object> objects = new LinkedHashMap<>();
    /** user id → access codes added to the account. */
    static final Map<Integer, List<String>> codes = new LinkedHashMap<>();
    /** The store's catalogue: bid → title as the store lists it. */
    static final Map<String, Title> titles = new LinkedHashMap<>();
    /** user id → valloon cards bought. */
    static final Map<Integer, List<String>> cards = new LinkedHashMap<>();
    /** bid → downloads the backend recorded. */
    static final Map<String, Integer> downloads = new LinkedHashMap<>();
    /** The game server's resources ("category/id") at their current version, and those each book requires. */
    static final Map<String, Integer> gameVersions = Map.of("engine/quiz", 2, "content/quiz1", 2);
    static final Map<String, List<String>> gameRequired = Map.of("B1001", List.of("engine/quiz", "content/quiz1"));

    /** One title of the store. type: "zip" (a zip book), "xml" (a book described by XML) or "card" (a valloon card). */
    static final class Title {
        final String bid;
        final int category;
        final String title;
        final String author;
        final String type;
        final boolean free;
        final int credit;
        final int pages;
        /** What its pages carry besides their pictures: content.xml parts, words to search, media files. */
        final Pages extra = new Pages();

        Title(String bid, int category, String title, String author, String type, boolean free, int credit, int pages) {
            this.bid = bid;
            this.category = category;
            this.title = title;
            this.author = author;
            this.type = type;
            this.free = free;
            this.credit = credit;
            this.pages = pages;
        }

        String zipUrl() {
            return "http://" + CDN_HOST + ("card".equals(type) ? "/cards/" : "/books/") + bid + ".zip";
        }

        JsonObject json() {
            JsonObject o = Json.obj("category_id", category, "bid", bid, "title", title, "author", author,
                    "desc", title + " by " + author + ", " + pages + " pages.", "list_thumbnail",
                    "http://" + CDN_HOST + "/covers/" + bid + ".png", "detail_thumbnail",
                    "http://" + CDN_HOST + "/covers/" + bid + ".png", "isbn", "979-11-0000-" + Math.abs(bid.hashCode() % 1000),
                    "size", "1", "credit", String.valueOf(credit), "is_free", free ? "1" : "0", "has_audio", "0",
                    "has_video", "0", "updated", "2024-05-01", "version", "1", "type", type);
            if (!free) {
                o.addProperty("android_billing_id", bid.toLowerCase(Locale.US));
            }
            if ("card".equals(type)) {
                o.addProperty("download_url", zipUrl());
            }
            return o;
        }
    }

    /**
     * A title's content beyond plain pages: its kind (target: travel or edu), the book's head (area, contents), each
     * page's hotspots and words, files.
     */
    static final class Pages {
        String target = "travel";
        String head = "";
        final Map<Integer, String> hotspots = new LinkedHashMap<>();
        final Map<Integer, String> words = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private Books() {
    }

    static void install(Router r) throws Exception {
        objects.clear();
        codes.clear();
        r.hosts(CMS, "cms.content-server.example", "service.example");
        r.hosts(S3, UPLOAD_HOST, "s3.amazonaws.com", "s3-eu-west-1.amazonaws.com", "s3.eu-west-1.amazonaws.com",
                "s3-accelerate.amazonaws.com");
        r.hostSuffix(S3, ".amazonaws.com");

        // Licence server: no code activates, so no status, content list or download URL is ever given.
        r.on(CMS, "POST", "/api/activate.php", call -> refuse(200, "invalid code"));
        for (String api : new String[] {"check_status", "check_status_with_code", "content_list", "download_url",
                "download_url_with_code"}) {
            r.on(CMS, "POST", "/api/" + api + ".php", call -> refuse(500, "code not activated"));
        }

        r.on(S3, "*", "/{key*}", Books::s3);
        installStore(r);

        // Game server: a game:// resource of a book is fetched through the signed URL it finds; each is a zip.
        r.hosts(GAME, GAME_HOST);
        r.on(GAME, "GET", "/api/{cat}/find", call -> Reply.json(Json.obj("response",
                game(call.var("cat"), call.q(call.var("cat") + "_id"), false))));
        // the current version and signed URL of each resource asked for ("content_ids=a,b") that the server has
        r.on(GAME, "GET", "/api/{cat}/details", call -> {
            List<Object> out = new ArrayList<>();
            for (String id : String.valueOf(call.q(call.var("cat") + "_ids")).split(",")) {
                if (gameVersions.containsKey(call.var("cat") + "/" + id)) {
                    out.add(game(call.var("cat"), id, false));
                }
            }
            return Reply.json(Json.obj("response", out));
        });
        // the resources a book requires, by category, with their sizes when asked
        r.on(GAME, "GET", "/api/book/required/{bid}", call -> {
            Map<String, List<Object>> out = new LinkedHashMap<>();
            for (String resource : gameRequired.getOrDefault(call.var("bid"), List.of())) {
                String[] cr = resource.split("/");
                out.computeIfAbsent(cr[0], k -> new ArrayList<>())
                        .add(game(cr[0], cr[1], "true".equals(call.q("content-length"))));
            }
            return Reply.json(Json.obj("response", out));
        });
        r.on(GAME, "GET", "/files/{cat}/{file}", call -> Reply.bytes("application/zip", gameZip(call.var("file"))));

        r.on(Users.BACKEND, "GET", "/s3/signedurl", call -> {
            String key = call.q("key");
            String type = call.q("contentType");
            if (key == null || key.isEmpty() || type == null) {
                return Json.fail(1010);
            }
            // Expires here is in milliseconds since the epoch and is checked only by this stub's
            // own S3 handler, whereas S3's query-string authentication reads Expires as seconds
            // since the epoch.
            String expires = String.valueOf(System.currentTimeMillis() + URL_LIFETIME_MS);
            return Json.ok("https://" + UPLOAD_HOST + "/" + encodePath(key) + "?Cache-Control="
                    + URLEncoder.encode("max-age=86400", StandardCharsets.UTF_8) + "&Expires=" + expires
                    + "&Signature=" + Crypto.serverSignature("PUT\n" + key + "\n" + type + "\n" + expires));
        });
        r.on(Users.BACKEND, "GET", "/s3/resizeurl", call -> {
            String key = call.q("key");
            // the thumbnail is made when first fetched, once the image is uploaded
            return key == null || key.isEmpty() ? Json.fail(1010)
                    : Json.ok("https://" + UPLOAD_HOST + "/resized/" + encodePath(key));
        });

        r.on(Users.BACKEND, "GET", "/users/{uid}/codes", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(Json.obj("codes", codesOf(u)));
        });
        r.on(Users.BACKEND, "POST", "/v2/users/{uid}/codes/{code}", call -> {
            Store.User u = Store.user(call.var("uid"));
            call.secureJson();
            if (u == null) {
                return Json.fail(1030);
            }
            String code = call.var("code").toUpperCase();
            List<String> list = codesOf(u);
            synchronized (list) {
                if (list.contains(code)) {
                    return Json.fail(1012);
                }
                list.add(code);
            }
            return Json.ok(Json.obj("codes", list));
        });
        r.on(Users.BACKEND, "DELETE", "/v2/users/{uid}/codes/{code}", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            List<String> list = codesOf(u);
            synchronized (list) {
                return list.remove(call.var("code").toUpperCase()) ? Json.ok(Json.obj("codes", list)) : Json.fail(1011);
            }
        });
    }

    private static void installStore(Router r) throws Exception {
        titles.clear();
        cards.clear();
        downloads.clear();
        for (Title t : new Title[] {
                new Title("B1001", 10, "Paris in Three Days", "Mina Editor", "zip", true, 0, 3),
                new Title("B1002", 20, "Kyoto Walks", "Tom Walker", "zip", false, 0, 4),
                new Title("B1003", 10, "Lisbon by Tram", "Mina Editor", "zip", true, 0, 2),
                new Title("VC2001", 20, "Seoul Night Card", "Travalloon", "card", true, 300, 3),
                new Title("B1004", 20, "Tiny Seoul", "Ann", "zip", true, 0, 4),
                new Title("B1005", 10, "Tiny Classroom", "Ann", "zip", true, 0, 3)}) {
            titles.put(t.bid, t);
        }
        seedTinySeoul(titles.get("B1004").extra);
        seedTinyClassroom(titles.get("B1005").extra);
        r.hosts(STORE, "api.contentstore.example");
        r.hosts(PUBLISHER, "admin.publisher.example");
        r.hosts(CDN, CDN_HOST, "cdn.publisher.example");

        r.on(STORE, "GET", "/app_proc/{list}", call -> {
            String list = call.var("list");
            if (list.startsWith("get_content_list")) {
                List<JsonObject> contents = new ArrayList<>();
                for (Title t : titles.values()) {
                    contents.add(t.json());
                }
                return Reply.json(Json.obj("content_list", contents, "category_list", List.of(
                        Json.obj("category_id", 10, "title", "Europe", "banner", banner("europe"), "banner_link",
                                "http://www.publisher.example/europe", "logo", "http://cdn.publisher.example/logo/europe.png"),
                        Json.obj("category_id", 20, "title", "Asia", "banner", banner("asia"), "banner_link",
                                "http://www.publisher.example/asia", "logo", "http://cdn.publisher.example/logo/asia.png")),
                        "adbanner_list", Json.obj("all", Json.obj("banner", banner("all"), "banner_link",
                                "http://www.publisher.example/"), "free", Json.obj("banner", banner("free"),
                                "banner_link", "http://www.publisher.example/free"))));
            }
            if (list.startsWith("get_content_searchlist")) {
                String q = String.valueOf(call.q("query")).toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (Title t : titles.values()) {
                    if (!q.isEmpty() && (t.title + " " + t.author).toLowerCase(Locale.ROOT).contains(q)) {
                        found.add(t.json());
                    }
                }
                return Reply.json(Json.obj("content_list", found));
            }
            if (list.startsWith("iap_zipcontent_download_url")) {
                return downloadUrl(call.q("bid"));
            }
            return Reply.text(404, list);
        });
        r.on(PUBLISHER, "GET", "/app_proc/iap_content_download_url.php", call -> downloadUrl(call.q("bid")));
        r.on(CDN, "GET", "/{kind}/{file}", Books::cdn);
        r.on(CDN, "GET", "/{path*}", call -> Reply.bytes("image/png", image(call.var("path"), 240, 120, "png")));

        r.on(Users.BACKEND, "POST", "/books/download", call -> {
            String bid = Json.str(call.json(), "bid");
            if (bid == null) {
                return Json.fail(1010);
            }
            synchronized (downloads) {
                downloads.merge(bid, 1, Integer::sum);
            }
            return Json.ok();
        });
        r.on(Users.BACKEND, "GET", "/books/{bid}/download_count", call -> {
            synchronized (downloads) {
                return Json.ok(Json.obj("count", downloads.getOrDefault(call.var("bid"), 0)));
            }
        });
        r.on(Users.BACKEND, "GET", "/users/{uid}/vallooncards", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(cardsOf(u));
        });
        r.on(Users.BACKEND, "GET", "/users/{uid}/vallooncards/{bid}", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(cardsOf(u).contains(call.var("bid")) ? 1 : 0);
        });
        r.on(Users.BACKEND, "POST", "/v2/users/{uid}/vallooncards/buy", call -> {
            Store.User u = Store.user(call.var("uid"));
            JsonObject body = call.secureJson();
            Title t = titles.get(Json.str(body, "card_id"));
            if (u == null || t == null || !"card".equals(t.type)) {
                return Json.fail(1010);
            }
            List<String> owned = cardsOf(u);
            synchronized (Store.class) {
                if (owned.contains(t.bid)) {
                    return Json.fail(1012);
                }
                // The card's price is the catalogue's, whatever the app sends; mileage is spent only when there is enough.
                if (u.mileage < t.credit) {
                    return Json.fail(1040);
                }
                u.mileage -= t.credit;
                owned.add(t.bid);
            }
            return Json.ok(Json.obj("mileage", u.mileage));
        });
    }

    /**
     * Tiny Classroom, an edu book, carries what its edu menu and read-to-me reach: on page 1 a quiz to check, its
     * answer sheet and a reveal group around it, on page 2 a clip read out aloud.
     */
    private static void seedTinyClassroom(Pages b) throws Exception {
        b.target = "edu";
        b.hotspots.put(1, "<mcq Index=\"1\" Rect=\"40,40,160,40\" ChoiceNum=\"3\" ChoiceType=\"m0\" Answer=\"2\" Scorable=\"true\"/>"
                + "<focus Rect=\"0,0,600,400\" Group=\"1\"><revealanswer Rect=\"500,40,40,40\"/></focus>"
                + "<answersheet><answerfile Path=\"res/answers.png\"/></answersheet>");
        b.hotspots.put(2, "<audio Icon=\"0\" Rect=\"10,10,100,100\" autoplay=\"on\"><file Path=\"read2.wav\"/></audio>");
        b.files.put("res/answers.png", image("answers", 40, 30, "png"));
        b.files.put("read2.wav", tone(3));
    }

    /**
     * Tiny Seoul carries what the viewer's tools read: its city and currency, a table of contents, on page 1 a hotspot
     * of each kind, places, an answer note and quizzes of each kind, on page 2 a focus area and an exercise.
     */
    private static void seedTinySeoul(Pages b) throws Exception {
        String at = " Icon=\"0\" Rect=\"10,10,100,100\"";
        b.head = "<area weatherName=\"seoul\" fxName=\"JPY\"/><toc><item><page>3</page><title>Lighthouse</title>"
                + "<subtitle>Coast</subtitle></item></toc>";
        b.hotspots.put(1, "<pagelink Index=\"3\"" + at + "/><audio" + at + "><file Path=\"a.wav\"/></audio>"
                + "<video Rect=\"300,40,60,60\" Icon=\"1\"><file Path=\"res/clip.mp4\"/>"
                + "<subtitle Path=\"res/clip.vtt\" Language=\"eng\"/><subtitle Path=\"res/clip.srt\" Language=\"kor\"/></video>"
                + "<image Rect=\"300,40,60,60\" Icon=\"1\"><file Path=\"res/a.png\"/><file Path=\"res/b.png\"/></image>"
                + "<widget dir=\"w1\"" + at + "><file Path=\"w1.zip\" Index=\"index.html\"/></widget>"
                + "<game content_id=\"g7\"" + at + "/><web" + at + ">http://example.com/tour</web>"
                + "<map" + at + "><poi lat=\"37.5796\" lng=\"126.9770\">Gyeongbokgung</poi></map>"
                + "<answernote Rect=\"300,300,40,40\" Index=\"7\" Icon=\"1\"/>"
                + "<mcq Index=\"1\" Rect=\"40,40,160,40\" ChoiceNum=\"4\" ChoiceType=\"m0\" Answer=\"2\"/>"
                + "<mcq Index=\"2\" Rect=\"40,100,200,40\" ChoiceType=\"custom\"><custom answer=\"Y\">Paris</custom>"
                + "<custom answer=\"N\">Rome</custom><custom answer=\"Y\">Lyon</custom></mcq>"
                + "<cbq Index=\"3\" CheckRect=\"40,160,200,40\" Style=\"check\" MultiSelect=\"true\">"
                + "<option Index=\"0\" Answer=\"true\" Rect=\"40,160,40,40\"/><option Index=\"1\" Answer=\"false\" Rect=\"140,160,40,40\"/></cbq>"
                + "<cbq Index=\"4\" Rect=\"300,40,40,40\" Answer=\"true\" Scorable=\"true\"/>"
                + "<saq Index=\"5\" Rect=\"40,220,200,40\" Answer=\"Seoul\"/>"
                + "<cwq Index=\"6\" Rect=\"40,40,250,100\" row_size=\"2\" column_size=\"5\"><question index=\"1\" answer=\"PARIS\""
                + " direction=\"H\" start_column=\"0\" start_row=\"0\" length=\"5\" hint=\"false\"/></cwq>"
                + "<woq Index=\"7\" Rect=\"40,200,200,40\"/>"
                + "<ddq Index=\"9\" Rect=\"40,500,300,40\"><dot Index=\"1\" Rect=\"40,500,30,30\" Answer=\"1\"/>"
                + "<dot Index=\"2\" Rect=\"140,500,30,30\" Answer=\"2\"/><dot Index=\"3\" Rect=\"240,500,30,30\" Answer=\"3\"/></ddq>");
        b.hotspots.put(2, "<focus Rect=\"0,0,600,400\" Group=\"1\"/><exercise Rect=\"0,0,600,400\" UniqueID=\"EX1\" Order=\"1\"/>"
                + "<mcq Index=\"1\" Rect=\"40,40,160,40\" ChoiceNum=\"3\" ChoiceType=\"m0\" Answer=\"2\" Scorable=\"true\"/>"
                + "<cbq Index=\"2\" CheckRect=\"40,120,200,40\" Style=\"check\" MultiSelect=\"true\" Scorable=\"true\">"
                + "<option Index=\"0\" Answer=\"true\" Rect=\"40,120,40,40\"/><option Index=\"1\" Answer=\"false\" Rect=\"140,120,40,40\"/></cbq>"
                + "<image Rect=\"300,40,60,60\" Icon=\"1\"><file Path=\"res/pic.png\"/></image>"
                + "<map" + at + "><poi lat=\"37.5512\" lng=\"126.9882\">Namsan Tower</poi></map>");
        b.words.put(3, " lighthouse");
        b.files.put("a.wav", tone(2));
        b.files.put("res/clip.mp4", "....ftypisom".getBytes(StandardCharsets.UTF_8));
        b.files.put("res/clip.vtt", ("WEBVTT\n\n00:00.000 --> 00:02.000\nHello <00:00:01.000>there\n\n"
                + "00:02.000 --> 00:04.000\nGood bye\n").getBytes(StandardCharsets.UTF_8));
        b.files.put("res/clip.srt", "1\n00:00:00,000 --> 00:00:02,000\n안녕\n\n2\n00:00:02,000 --> 00:00:04,000\n잘 가\n"
                .getBytes(StandardCharsets.UTF_8));
        for (String name : new String[] {"a", "b", "pic"}) {
            b.files.put("res/" + name + ".png", image(name, 40, 30, "png"));
        }
        ByteArrayOutputStream widget = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(widget)) {
            put(zip, "index.html", "<html>widget</html>".getBytes(StandardCharsets.UTF_8));
        }
        b.files.put("w1.zip", widget.toByteArray());
    }

    private static String banner(String name) {
        return "http://cdn.publisher.example/banner/" + name + ".png";
    }

    private static Reply downloadUrl(String bid) {
        Title t = bid == null ? null : titles.get(bid);
        if (t != null && !t.free) {
            // a paid title: there is no purchase to check, so it is never handed out
            return Reply.text(403, "-1");
        }
        return Reply.text(200, t == null || !"zip".equals(t.type) ? "-1" : t.zipUrl());
    }

    private static synchronized List<String> cardsOf(Store.User u) {
        return cards.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** A zip book or card (as its ".zip" name), else an image; a "Range: bytes=N-" request gets the rest from N. */
    private static Reply cdn(Call call) throws Exception {
        String file = call.var("file");
        Title t = file.endsWith(".zip") ? titles.get(file.substring(0, file.length() - 4)) : null;
        if (t == null) {
            return Reply.bytes("image/png", image(call.var("kind") + "/" + file, 120, 160, "png"));
        }
        if (!t.free) {
            return Reply.text(403, "not free");
        }
        byte[] zip = bookZip(t);
        String range = call.header("Range");
        // Only the start of the range is read: "bytes=N-M" still gets every byte from N to the end
        // of the file, unlike an RFC 7233 server, which sends only bytes N through M.
        int from = range != null && range.startsWith("bytes=") ? Call.toInt(range.substring(6, range.indexOf('-')), 0) : 0;
        if (from >= zip.length && from > 0) {
            return new Reply(416, "application/zip", null).header("Content-Range", "bytes */" + zip.length);
        }
        if (from <= 0) {
            return Reply.bytes("application/zip", zip);
        }
        byte[] rest = java.util.Arrays.copyOfRange(zip, from, zip.length);
        return new Reply(206, "application/zip", rest).header("Content-Range",
                "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
    }

    /**
     * The files the viewer reads, plain: info/content.xml (with the title's head and each page's hotspots),
     * info/search.xml, a page image and a thumbnail per page and the title's media files; a valloon card is its
     * contentData.ipf (JSON) and its page images.
     */
    static byte[] bookZip(Title t) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            StringBuilder pages = new StringBuilder();
            StringBuilder search = new StringBuilder();
            for (int p = 1; p <= t.pages; p++) {
                String n = String.format(Locale.ROOT, "%04d", p);
                pages.append("<page Index=\"").append(p).append("\">").append(t.extra.hotspots.getOrDefault(p, ""))
                        .append("</page>");
                search.append("<page><num>").append(p).append("</num>").append(t.title).append(", page ").append(p)
                        .append(t.extra.words.getOrDefault(p, "")).append("</page>");
                put(zip, "img/" + n + ".jpg", image(t.bid + " " + p, 600, 800, "jpg"));
                put(zip, "thumbnail/t_" + n + ".png", image(t.bid + " " + p, 60, 80, "png"));
            }
            if ("card".equals(t.type)) {
                List<Object> cards = new ArrayList<>();
                for (int p = 1; p <= t.pages; p++) {
                    // each card but the last shows a place: its link, map, opening time, ticket and a spoken note
                    String sound = p < t.pages ? String.format(Locale.ROOT, "sound/%04d.wav", p) : "";
                    String lat = String.format(Locale.ROOT, "%.4f", 37.5512 + p * 0.01);
                    String lng = String.format(Locale.ROOT, "%.4f", 126.9882 + p * 0.01);
                    List<Object> links = new ArrayList<>();
                    List<Object> etc = new ArrayList<>();
                    if (p < t.pages) {
                        put(zip, sound, tone(p));
                        links.add(Json.obj("link", t.title + " place " + p, "web", "http://www.publisher.example/"
                                + t.bid + "/" + p, "lat", lat, "lng", lng, "map", "http://maps.publisher.example/?q="
                                + lat + "," + lng, "tel", ""));
                        etc.add(Json.obj("title", "Tickets", "value", (p * 5000) + " won"));
                    }
                    cards.add(Json.obj("type", "image", "imagePath", String.format(Locale.ROOT, "img/%04d.jpg", p),
                            "desc", t.title + ", " + p, "soundFilePath", sound, "timeValue", p < t.pages
                                    ? "10:00 - 22:00" : "", "linkData", links, "etcList", etc));
                }
                // as ValloonCardParser reads it
                put(zip, "contentData.ipf", Json.obj("pageNum", String.valueOf(t.pages), "version", "1.2", "data", cards)
                        .toString().getBytes(StandardCharsets.UTF_8));
            } else {
                put(zip, "info/content.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><spindlebook totalPage=\""
                        + t.pages + "\" width=\"600\" height=\"800\" orientation=\"portrait\" target=\"" + t.extra.target + "\"><bid>"
                        + t.bid + "</bid><title>" + t.title + "</title><author>" + t.author + "</author>" + t.extra.head
                        + "<pageinfo>" + pages + "</pageinfo></spindlebook>").getBytes(StandardCharsets.UTF_8));
                put(zip, "info/search.xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><spindlebook>" + search
                        + "</spindlebook>").getBytes(StandardCharsets.UTF_8));
                for (Map.Entry<String, byte[]> file : t.extra.files.entrySet()) {
                    put(zip, file.getKey(), file.getValue());
                }
            }
        }
        return bytes.toByteArray();
    }

    /** A game resource as the game server describes it: its id, current version and signed URL (and size). */
    private static JsonObject game(String cat, String id, boolean size) throws Exception {
        JsonObject o = Json.obj(cat + "_id", id, "version", gameVersions.get(cat + "/" + id), "signed_url",
                "http://" + GAME_HOST + "/files/" + cat + "/" + id + ".zip");
        if (size) {
            o.addProperty("content_length", gameZip(id + ".zip").length);
        }
        return o;
    }

    /** A game resource's zip (its file name): an index.html. */
    private static byte[] gameZip(String file) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "index.html", ("<html><body>" + file + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(946684800000L);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /** A second of 8-bit mono WAV sound, a tone whose pitch follows the card. */
    private static byte[] tone(int card) {
        int rate = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + rate).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
        for (int i = 0; i < rate; i++) {
            b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 220 * card * i / rate)));
        }
        return b.array();
    }

    /** A plain image whose colour follows its name, so pages and covers tell apart. */
    private static byte[] image(String name, int w, int h, String format) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static synchronized List<String> codesOf(Store.User u) {
        return codes.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    /** The content server's refusal: {"result":code,"msg":text}, as ActivationApi.handleResponse reads it. */
    private static Reply refuse(int code, String msg) {
        return Reply.json(Json.obj("result", code, "msg", msg));
    }

    /** Full URL of an uploaded image the app names by file (profile_image = "1001_123.jpg"). */
    static String imageUrl(String pathSetting, String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) {
            return name;
        }
        String path = Crypto.setting(pathSetting);
        if (path == null) {
            path = PROFILE_PATH.equals(pathSetting) ? "profile/picture_test/" : "profile/background_test/";
        }
        return "https://" + UPLOAD_HOST + "/" + encodePath(path + name);
    }

    static String encodePath(String key) {
        StringBuilder sb = new StringBuilder();
        for (String seg : key.split("/", -1)) {
            sb.append(sb.length() > 0 || key.startsWith("/") ? "/" : "")
                    .append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return sb.toString();
    }

    /** Virtual-host style "bucket.s3....amazonaws.com", else the first path segment is the bucket. */
    private static String bucket(String host, String[] pathKey) {
        int s3 = host.indexOf(".s3");
        if (s3 > 0) {
            return host.substring(0, s3);
        }
        if (pathKey == null) {
            return "";
        }
        String full = pathKey[0];
        int slash = full.indexOf('/');
        pathKey[0] = slash < 0 ? "" : full.substring(slash + 1);
        return slash < 0 ? full : full.substring(0, slash);
    }

    private static synchronized S3Object get(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    private static Reply s3(Call call) throws Exception {
        String[] key = {call.var("key")};
        String bucket = bucket(call.host, key);
        String k = key[0];
        switch (call.method) {
            case "PUT": {
                // Only a PUT to UPLOAD_HOST has its signature checked. On every other S3 host any
                // PUT is stored, unlike S3, which rejects a write without valid authentication
                // unless the bucket grants anonymous writes.
                if (UPLOAD_HOST.equals(call.host) && !signedUpload(call, k)) {
                    return s3Error(403, "AccessDenied");
                }
                byte[] data = call.body;
                // The chunk signatures are stripped without being checked, unlike S3, which
                // verifies each chunk against the request's seed signature.
                if (String.valueOf(call.header("x-amz-content-sha256")).startsWith("STREAMING-")) {
                    data = unchunk(data);
                }
                String type = call.header("Content-Type");
                synchronized (Books.class) {
                    objects.put(bucket + "/" + k, new S3Object(type == null ? "binary/octet-stream" : type, data));
                }
                return new Reply(200, "application/xml", null).header("ETag", etag(data));
            }
            case "GET":
            case "HEAD": {
                // A request that names only the bucket arrives with an empty key and gets 404
                // NoSuchKey, unlike S3, which answers a GET on a bucket with a listing of its
                // objects.
                S3Object o = get(bucket, k);
                if (o == null && k.startsWith("resized/")) {
                    o = resized(bucket, k);
                }
                if (o == null) {
                    return s3Error(404, "NoSuchKey");
                }
                return Reply.bytes(o.type, o.data).header("ETag", etag(o.data));
            }
            case "DELETE":
                synchronized (Books.class) {
                    objects.remove(bucket + "/" + k);
                }
                return new Reply(204, "application/xml", null);
            default:
                return s3Error(405, "MethodNotAllowed");
        }
    }

    private static boolean signedUpload(Call call, String key) {
        String expires = call.q("Expires");
        String sig = call.q("Signature");
        String type = call.header("Content-Type");
        return expires != null && sig != null && Long.parseLong(expires) > System.currentTimeMillis()
                && sig.equals(Crypto.serverSignature("PUT\n" + key + "\n" + type + "\n" + expires));
    }

    /** The thumbnail of an uploaded image (at most 320 px wide), made on first request. */
    private static S3Object resized(String bucket, String key) throws Exception {
        S3Object src = get(bucket, key.substring("resized/".length()));
        BufferedImage img = src == null ? null : ImageIO.read(new ByteArrayInputStream(src.data));
        if (img == null) {
            return null;
        }
        int w = Math.min(320, img.getWidth());
        int h = Math.max(1, img.getHeight() * w / img.getWidth());
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        S3Object o = new S3Object("image/jpeg", bytes.toByteArray());
        synchronized (Books.class) {
            objects.put(bucket + "/" + key, o);
        }
        return o;
    }

    /** Body of an AWS SDK streaming upload: "size;chunk-signature=...\r\n" data "\r\n" ... "0;...". */
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) {
                eol++;
            }
            String head = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int semi = head.indexOf(';');
            int size = Integer.parseInt(semi < 0 ? head.trim() : head.substring(0, semi), 16);
            if (size == 0) {
                break;
            }
            out.write(in, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) throws Exception {
        return "\"" + Crypto.hex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
    }

    private static Reply s3Error(int status, String code) {
        return new Reply(status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }
}
