/*
 * Replacement server (see StubServer): the content server (a licence server: activation, status, code content lists
 * and download URLs are always refused with the error ActivationApi handles), S3 (keeps what is PUT, returns it on GET),
 * the content store (catalog, search, free titles served as books the server makes, valloon cards bought with
 * mileage; a paid title is never served, there being no purchase to check) and the backend's S3, access-code, book
 * and valloon-card endpoints.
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
import java.util.Map;

import javax.imageio.ImageIO;

final class Books {

    static final String CMS = "cms";
    static final String STORE = "store";
    static final String STORE_HOST = "http://api.contentstore.example";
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

    /** A title of the store: a zip or XML book (free, or paid in-app), or a valloon card costing mileage. */
    static final class Title {
        final String bid;
        final String title;
        final String author;
        final int category;
        final String type;
        final boolean free;
        final int credit;
        final String city;
        final String currency;
        int downloads;

        Title(String bid, String title, String author, int category, String type, boolean free, int credit,
                String city, String currency) {
            this.bid = bid;
            this.title = title;
            this.author = author;
            this.category = category;
            this.type = type;
            this.free = free;
            this.credit = credit;
            this.city = city;
            this.currency = currency;
        }

        /** Whether its files may be handed out: free books, and cards (bought with mileage in the app first). */
        boolean served() {
            return free || "card".equals(type);
        }
    }

    static final Map<String, Title> titles = new LinkedHashMap<>();
    /** user id → bought valloon cards. */
    static final Map<Integer, List<String>> cards = new LinkedHashMap<>();

    /** "bucket/key" → object. */
    static final Map<String, S3Object> objects = new LinkedHashMap<>();
    /** user id → access codes added to the account. */
    static final Map<Integer, List<String>> codes = new LinkedHashMap<>();

    private Books() {
    }

    static void install(Router r) {
        objects.clear();
        codes.clear();
        cards.clear();
        titles.clear();
        title(new Title("TRV-SEOUL-01", "Seoul in Two Days", "Mina Editor", 1, "zip", true, 0, "seoul", "KRW"));
        title(new Title("TRV-TOKYO-01", "Tokyo Side Streets", "Mina Editor", 1, "xml", true, 0, "tokyo", "JPY"));
        title(new Title("TRV-PARIS-01", "Paris Museums", "Tom Walker", 2, "zip", false, 0, "paris", "EUR"));
        title(new Title("VC-KYOTO-01", "Kyoto Cards", "Mina Editor", 1, "card", false, 300, "kyoto", "JPY"));
        installStore(r);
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

        r.on(Users.BACKEND, "GET", "/s3/signedurl", call -> {
            String key = call.q("key");
            String type = call.q("contentType");
            if (key == null || key.isEmpty() || type == null) {
                return Json.fail(1010);
            }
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
                if (UPLOAD_HOST.equals(call.host) && !signedUpload(call, k)) {
                    return s3Error(403, "AccessDenied");
                }
                byte[] data = call.body;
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

    private static void title(Title t) {
        titles.put(t.bid, t);
    }

    private static void installStore(Router r) {
        r.hosts(STORE, "api.contentstore.example", "admin.publisher.example", "admin.bookstore.example");
        r.on(STORE, "GET", "/app_proc/{name}", call -> {
            String name = call.var("name");
            Title t = titles.get(String.valueOf(call.q("bid")));
            if (name.startsWith("get_content_list")) {
                return Reply.json(catalog());
            } else if (name.startsWith("get_content_searchlist")) {
                String q = String.valueOf(call.q("query")).toLowerCase();
                List<Object> out = new ArrayList<>();
                for (Title x : titles.values()) {
                    if ((x.title + " " + x.author).toLowerCase().contains(q)) {
                        out.add(item(x));
                    }
                }
                return Reply.json(Json.obj("content_list", out));
            } else if (name.startsWith("iap_zipcontent_download_url")) {
                return t == null || !t.served() ? Reply.text(403, "-1") : Reply.text(200, STORE_HOST + "/books/" + t.bid + ".zip");
            } else if (name.startsWith("iap_content_download_url")) {
                return t == null || !t.served() ? Reply.text(403, "-1")
                        : Reply.text(200, STORE_HOST + "/books/" + t.bid + "/info/book.xml");
            }
            return Reply.text(404, name);
        });
        r.on(STORE, "GET", "/books/{file}", call -> {
            String file = call.var("file");
            Title t = titles.get(file.endsWith(".zip") ? file.substring(0, file.length() - 4) : "");
            return t == null ? Reply.text(404, file) : !t.served() ? Reply.text(403, "not free")
                    : Reply.bytes("application/zip", BookFiles.zip(t));
        });
        r.on(STORE, "GET", "/books/{bid}/{path*}", call -> {
            Title t = titles.get(call.var("bid"));
            if (t == null || !t.served()) {
                return Reply.text(t == null ? 404 : 403, call.path);
            }
            if ("info/book.xml".equals(call.var("path"))) {
                return Reply.bytes("text/xml", BookFiles.descriptor(t, STORE_HOST + "/books/" + t.bid));
            }
            byte[] f = BookFiles.files(t).get(call.var("path"));
            return f == null ? Reply.text(404, call.path) : Reply.bytes(f.length > 0 && call.path.endsWith(".xml")
                    ? "text/xml" : "application/octet-stream", f);
        });
        // the web catalogs a WebView shows: free books, each linked the way the app's store page expects
        Router.Handler web = call -> {
            StringBuilder html = new StringBuilder("<html><body><h1>Library</h1><ul>");
            for (Title t : titles.values()) {
                if (t.free && "xml".equals(t.type)) {
                    html.append("<li><a href=\"spindlebook://ContentInfo=").append(STORE_HOST).append("/books/")
                            .append(t.bid).append("/info/book.xml\">").append(t.title).append("</a></li>");
                }
            }
            return new Reply(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString()
                    .getBytes(StandardCharsets.UTF_8));
        };
        r.on(STORE, "GET", "/library/catalog", web);
        r.on(STORE, "GET", "/data/test/library.php", web);

        r.on(Users.BACKEND, "POST", "/books/download", call -> {
            JsonObject in = call.json();
            Title t = titles.get(Json.str(in, "bid"));
            if (t == null || Store.user(Json.str(in, "user_id")) == null) {
                return Json.fail(1011);
            }
            t.downloads++;
            return Json.ok(Json.obj("count", t.downloads));
        });
        r.on(Users.BACKEND, "GET", "/books/{bid}/download_count", call -> {
            Title t = titles.get(call.var("bid"));
            return t == null ? Json.fail(1011) : Json.ok(Json.obj("count", t.downloads));
        });
        r.on(Users.BACKEND, "GET", "/users/{uid}/vallooncards", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(cardsOf(u));
        });
        r.on(Users.BACKEND, "GET", "/users/{uid}/vallooncards/{card}", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(cardsOf(u).contains(call.var("card")) ? 1 : 0);
        });
        r.on(Users.BACKEND, "POST", "/v2/users/{uid}/vallooncards/buy", call -> {
            Store.User u = Store.user(call.var("uid"));
            Title t = titles.get(Json.str(call.secureJson(), "card_id"));
            if (u == null || t == null || !"card".equals(t.type)) {
                return Json.fail(1010);
            }
            if (cardsOf(u).contains(t.bid)) {
                return Json.fail(1012);
            }
            // the price is the store's, whatever the request says
            if (u.mileage < t.credit) {
                return Json.fail(1040);
            }
            u.mileage -= t.credit;
            cardsOf(u).add(t.bid);
            return Json.ok(Json.obj("card_id", t.bid, "mileage", u.mileage));
        });
    }

    private static List<String> cardsOf(Store.User u) {
        return cards.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private static JsonObject catalog() {
        List<Object> items = new ArrayList<>();
        titles.values().forEach(t -> items.add(item(t)));
        List<Object> categories = new ArrayList<>();
        String[][] cs = {{"1", "Asia"}, {"2", "Europe"}};
        for (String[] c : cs) {
            categories.add(Json.obj("category_id", Integer.parseInt(c[0]), "title", c[1],
                    "logo", "http://cdn.bookshelf.example/store/category/" + c[0] + "/logo.png",
                    "banner", "http://cdn.bookshelf.example/store/category/" + c[0] + "/banner.png", "banner_link", ""));
        }
        return Json.obj("content_list", items, "category_list", categories, "adbanner_list", Json.obj(
                "all", Json.obj("category_id", 0, "title", "All", "banner",
                        "http://cdn.bookshelf.example/store/banner/all.png", "banner_link", ""),
                "free", Json.obj("category_id", -1, "title", "Free", "banner",
                        "http://cdn.bookshelf.example/store/banner/free.png", "banner_link", "")));
    }

    /** A title as BookInfo reads it (values as strings, as it reads them). */
    private static JsonObject item(Title t) {
        String img = "http://cdn.bookshelf.example/store/" + t.bid;
        return Json.obj("category_id", t.category, "bid", t.bid, "title", t.title, "author", t.author,
                "desc", t.title + ", a travel book by " + t.author, "list_thumbnail", img + "/list.png",
                "detail_thumbnail", img + "/detail.png", "isbn", "979-11-0000-" + Math.abs(t.bid.hashCode() % 1000),
                "size", "1", "credit", String.valueOf(t.credit), "has_audio", "0", "has_video", "0",
                "has_activity", "0", "has_animation", "0", "is_free", t.free ? "1" : "0", "updated", "2016-05-01",
                "expired_date", "", "android_billing_id", t.free || "card".equals(t.type) ? "" : t.bid.toLowerCase(),
                "version", "1", "download_url", "card".equals(t.type) ? STORE_HOST + "/books/" + t.bid + ".zip" : null,
                "screenshots", List.of(img + "/shot1.png"), "type", t.type);
    }
}
