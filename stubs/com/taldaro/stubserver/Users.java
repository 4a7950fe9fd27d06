/*
 * Replacement server (see StubServer), backend service: users and sign-in (AES payloads, passwords checked), profile
 * details, passwords, deactivation, device registration and push settings. Every backend call must carry the
 * X-Authorization / X-Timestamp signature, else HTTP 401.
 */
package com.taldaro.stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Users {

    static final String BACKEND = "backend";

    /** The nine push settings a device holds ("1" on, "0" off). */
    static final String[] PUSH_KEYS = {"setting:notification:myquestion:answer", "setting:notification:myquestion:like",
            "setting:notification:myanswer:like", "setting:notification:mybookmark:answer",
            "setting:notification:mytag:question", "setting:notification:myanswer:otheranswers",
            "setting:notification:directmessage", "setting:notification:mingle:post:mention",
            "setting:notification:mingle:comment:mention"};

    static final class Device {
        String userId;
        final Map<String, String> push = new LinkedHashMap<>();
    }

    static final Map<String, Device> devices = new LinkedHashMap<>();

    private Users() {
    }

    static void install(Router r) {
        r.hosts(BACKEND, "backend.example");
        r.guard(BACKEND, call -> Crypto.signed(call) ? null : Reply.text(401, "UNAUTHORIZED"));
        r.badRequest(BACKEND, Json.fail(1010));
        devices.clear();

        r.on(BACKEND, "POST", "/v2/users/signup", Users::signUp);
        r.on(BACKEND, "POST", "/v2/users/signin", Users::signIn);
        r.on(BACKEND, "POST", "/v2/users/update-signin-date", call -> {
            Store.User u = Store.user(Json.str(call.secureJson(), "user_id"));
            if (u == null) {
                return Json.fail(1030);
            }
            u.signedIn = Store.now();
            return Json.ok();
        });
        r.on(BACKEND, "POST", "/v2/users/password/request", call ->
                Store.byEmail(Json.str(call.secureJson(), "email")) == null ? Json.fail(1030) : Json.ok());
        r.on(BACKEND, "POST", "/v2/users/password/reset", call -> {
            JsonObject in = call.secureJson();
            Store.User u = Store.byEmail(Json.str(in, "email"));
            if (u == null) {
                return Json.fail(1030);
            }
            u.passwordHash = hash(Json.str(in, "new_password"));
            return Json.ok();
        });
        r.on(BACKEND, "PUT", "/v2/users/password/change", call -> {
            JsonObject in = call.secureJson();
            Store.User u = Store.user(Json.str(in, "user_id"));
            if (u == null) {
                return Json.fail(1030);
            }
            if (u.passwordHash == null || !u.passwordHash.equals(hash(Json.str(in, "old_password")))) {
                return Json.fail(1020);
            }
            u.passwordHash = hash(Json.str(in, "new_password"));
            return Json.ok();
        });
        r.on(BACKEND, "GET", "/v2/users/{uid}", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1011) : Json.ok(Store.json(u));
        });
        r.on(BACKEND, "PUT", "/v2/users/{uid}", Users::update);
        r.on(BACKEND, "POST", "/users/{uid}/deactivate", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            String auth = call.q("auth");
            if (auth == null || !String.valueOf(u.id).equals(Crypto.decryptHex(auth))) {
                return Json.fail(1010);
            }
            u.deactivated = true;
            return Json.ok();
        });

        r.on(BACKEND, "POST", "/v2/settings/devices", call -> {
            JsonObject in = call.secureJson();
            Store.User u = Store.user(Json.str(in, "user_id"));
            String id = Json.str(in, "device_id");
            if (u == null || id == null || id.isEmpty()) {
                return Json.fail(1010);
            }
            Device d = devices.computeIfAbsent(id, k -> new Device());
            d.userId = String.valueOf(u.id);
            for (String k : PUSH_KEYS) {
                if ("init".equals(call.q("mode")) || !d.push.containsKey(k)) {
                    d.push.put(k, "1");
                }
            }
            return Json.ok(Json.obj("device_id", id, "notifications", d.push));
        });
        r.on(BACKEND, "POST", "/v2/settings/devices/remove", call -> {
            Device d = devices.get(Json.str(call.secureJson(), "device_id"));
            if (d == null) {
                return Json.fail(1011);
            }
            d.userId = null;
            return Json.ok();
        });
        r.on(BACKEND, "GET", "/v2/settings/notifications", call -> {
            String hex = call.q("device_id");
            Device d = hex == null ? null : devices.get(Crypto.decryptHex(hex));
            return d == null ? Json.fail(1011) : Json.ok(Json.of(d.push));
        });
        r.on(BACKEND, "POST", "/v2/settings/notifications", call -> {
            JsonObject in = call.secureJson();
            Device d = devices.get(Json.str(in, "device_id"));
            String type = Json.str(in, "notification_type");
            String value = Json.str(in, "notification_value");
            if (d == null || !d.push.containsKey(type) || !("0".equals(value) || "1".equals(value))) {
                return Json.fail(1010);
            }
            d.push.put(type, value);
            return Json.ok(Json.obj("notification_type", type, "notification_value", value));
        });
    }

    /** Passwords arrive as AesCipher.encryptToHex(key, iv, password); only their hash is kept. */
    private static String hash(String encryptedPassword) {
        return encryptedPassword == null ? null : Crypto.sha256(Crypto.decryptHex(encryptedPassword));
    }

    private static Reply signUp(Call call) {
        JsonObject in = call.secureJson();
        String email = Json.str(in, "email");
        String facebookId = Json.str(in, "facebook_id");
        String kakaoId = Json.str(in, "kakao_id");
        String password = Json.str(in, "password");
        synchronized (Store.class) {
            if (facebookId != null || kakaoId != null) {
                if (social(facebookId, kakaoId) != null) {
                    return Json.fail(1012);
                }
            } else if (email == null || !email.contains("@") || password == null) {
                return Json.fail(1013);
            } else if (Store.byEmail(email) != null) {
                return Json.fail(1012);
            }
            Store.User u = new Store.User();
            u.email = email;
            u.passwordHash = hash(password);
            u.facebookId = facebookId;
            u.kakaoId = kakaoId;
            u.firstName = Json.str(in, "first_name");
            u.lastName = Json.str(in, "last_name");
            u.gender = Json.str(in, "gender");
            u.language = Json.str(in, "language") != null ? Json.str(in, "language") : call.q("language");
            u.locale = Json.str(in, "locale");
            Store.add(u);
            return Json.ok(Store.json(u));
        }
    }

    private static Reply signIn(Call call) {
        JsonObject in = call.secureJson();
        String facebookId = Json.str(in, "facebook_id");
        String kakaoId = Json.str(in, "kakao_id");
        Store.User u;
        if (facebookId != null || kakaoId != null) {
            u = social(facebookId, kakaoId);
        } else {
            u = Store.byEmail(Json.str(in, "email"));
            if (u != null && (u.passwordHash == null || !u.passwordHash.equals(hash(Json.str(in, "password"))))) {
                return Json.fail(1020);
            }
        }
        if (u == null) {
            return Json.fail(1030);
        }
        u.signedIn = Store.now();
        return Json.ok(Store.json(u));
    }

    private static synchronized Store.User social(String facebookId, String kakaoId) {
        for (Store.User u : Store.users.values()) {
            if (!u.deactivated && ((facebookId != null && facebookId.equals(u.facebookId))
                    || (kakaoId != null && kakaoId.equals(u.kakaoId)))) {
                return u;
            }
        }
        return null;
    }

    private static Reply update(Call call) {
        Store.User u = Store.user(call.var("uid"));
        if (u == null) {
            return Json.fail(1011);
        }
        JsonObject in = call.secureJson();
        if (in.has("first_name")) u.firstName = Json.str(in, "first_name");
        if (in.has("last_name")) u.lastName = Json.str(in, "last_name");
        if (in.has("profile_image")) u.profileImage = Json.str(in, "profile_image");
        if (in.has("background_image")) u.backgroundImage = Json.str(in, "background_image");
        if (in.has("gender")) u.gender = Json.str(in, "gender");
        if (in.has("location")) u.location = Json.str(in, "location");
        if (in.has("bio")) u.bio = Json.str(in, "bio");
        if (in.has("website")) u.website = Json.str(in, "website");
        if (in.has("language")) u.language = Json.str(in, "language");
        if (in.has("hometown")) u.hometown = Json.str(in, "hometown");
        return Json.ok(Store.json(u));
    }
}
