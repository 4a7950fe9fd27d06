/*
 * Replacement server (see StubServer): the in-memory state every service shares (users, ids, dates) and its seed.
 * Each service class keeps its own tables and adds its per-user counts to the user JSON through count().
 */
package com.taldaro.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.ToIntFunction;

final class Store {

    static final class User {
        int id;
        String email;
        String passwordHash;
        String facebookId;
        String kakaoId;
        String firstName;
        String lastName;
        String gender;
        String language;
        String locale;
        String profileImage;
        String backgroundImage;
        String location;
        String bio;
        String website;
        String hometown;
        String verifyType;
        String verifyName;
        String verifyNameKo;
        String verifyBadge;
        int refuseDm = 1;
        int mileage;
        String created = now();
        String signedIn;
        boolean deactivated;
    }

    static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, ToIntFunction<User>> counts = new LinkedHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger(1000);

    private Store() {
    }

    static int nextId() {
        return ids.incrementAndGet();
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A user that exists and is not deactivated, by the id the app sends (a string in paths). */
    static synchronized User user(String id) {
        User u = users.get(Call.toInt(id, -1));
        return u == null || u.deactivated ? null : u;
    }

    static synchronized User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.deactivated && u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    static synchronized User add(User u) {
        u.id = nextId();
        users.put(u.id, u);
        return u;
    }

    /** A per-user number shown in the user JSON (e.g. "question_count"), computed by the service that owns it. */
    static void count(String key, ToIntFunction<User> f) {
        counts.put(key, f);
    }

    /** The user as the app's UserProfile reads it. */
    static JsonObject json(User u) {
        JsonObject o = Json.obj("id", String.valueOf(u.id), "facebook_id", u.facebookId, "kakao_id",
                u.kakaoId == null ? null : Long.valueOf(u.kakaoId), "email", u.email, "gender", u.gender,
                "locale", u.locale, "language", u.language, "first_name", u.firstName, "last_name", u.lastName,
                "created_date", u.created, "profile_image", Books.imageUrl(Books.PROFILE_PATH, u.profileImage),
                "background_image", Books.imageUrl(Books.BACKGROUND_PATH, u.backgroundImage),
                "location", u.location, "bio", u.bio, "website", u.website, "hometown", u.hometown,
                "verify_type", u.verifyType, "verify_name", u.verifyName, "verify_name_ko", u.verifyNameKo,
                "verify_badge", u.verifyBadge, "refuse_dm", u.refuseDm, "mileage", u.mileage);
        for (Map.Entry<String, ToIntFunction<User>> c : counts.entrySet()) {
            o.addProperty(c.getKey(), c.getValue().applyAsInt(u));
        }
        return o;
    }

    /** Short form for lists (likers, followers, mentions). */
    static JsonObject brief(User u) {
        return Json.obj("id", String.valueOf(u.id), "user_id", u.id, "first_name", u.firstName, "last_name",
                u.lastName, "profile_image", Books.imageUrl(Books.PROFILE_PATH, u.profileImage),
                "verify_type", u.verifyType, "verify_name", u.verifyName, "verify_badge", u.verifyBadge);
    }

    static synchronized void seed() {
        users.clear();
        User editor = new User();
        editor.email = "editor@travalloon.example";
        editor.passwordHash = Crypto.sha256("editor-pass");
        editor.firstName = "Mina";
        editor.lastName = "Editor";
        editor.gender = "female";
        editor.language = "en";
        editor.location = "Seoul, South Korea";
        editor.bio = "Travel editor";
        editor.verifyType = "editor";
        editor.verifyName = "Travalloon editor";
        editor.verifyBadge = "1";
        editor.mileage = 500;
        add(editor);
        User traveller = new User();
        traveller.email = "traveller@travalloon.example";
        traveller.passwordHash = Crypto.sha256("traveller-pass");
        traveller.firstName = "Tom";
        traveller.lastName = "Walker";
        traveller.gender = "male";
        traveller.language = "en";
        traveller.location = "Paris, France";
        traveller.mileage = 120;
        add(traveller);
    }
}
