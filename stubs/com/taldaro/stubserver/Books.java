/*
 * Replacement server (see StubServer): the content server (a licence server: activation, status, code content lists
 * and download URLs are always refused with the error ActivationApi handles), S3 (keeps what is PUT, returns it on GET)
 * and the backend's S3 and access-code endpoints.
 */
package com.taldaro.stubserver;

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

    private Books() {
    }

    static void install(Router r) {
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
            return key == null || get(bucket(UPLOAD_HOST, null), key) == null ? Json.fail(1011)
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
}
