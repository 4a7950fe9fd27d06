/*
 * Replacement server (see StubServer), backend service for profiles: following users, follower and following lists,
 * following status, the people a user can mention, and the mileage rules table.
 */
package com.taldaro.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Profile {

    private static final String B = Users.BACKEND;
    /** user id → the users they follow. */
    static final Map<Integer, Set<Integer>> follows = new LinkedHashMap<>();

    private Profile() {
    }

    static void install(Router r) {
        follows.clear();
        following(1002).add(1001);
        Store.count("following_user_count", u -> following(u.id).size());
        Store.count("follower_user_count", u -> followers(u.id).size());

        r.on(B, "*", "/users/{uid}/relations/follow/{t}", call -> {
            Store.User u = Store.user(call.var("uid"));
            Store.User t = Store.user(call.var("t"));
            if (u == null || t == null || u == t || !("POST".equals(call.method) || "DELETE".equals(call.method))) {
                return Json.fail(1010);
            }
            synchronized (Profile.class) {
                if ("POST".equals(call.method)) {
                    following(u.id).add(t.id);
                } else {
                    following(u.id).remove(t.id);
                }
            }
            return Json.ok(Json.obj("following_count", following(t.id).size(), "follower_count", followers(t.id).size()));
        });
        r.on(B, "GET", "/users/{uid}/relations/isfollowing/{t}", call -> {
            Store.User u = Store.user(call.var("uid"));
            Store.User t = Store.user(call.var("t"));
            return u == null || t == null ? Json.fail(1030) : Json.ok(following(u.id).contains(t.id) ? 1 : 0);
        });
        r.on(B, "GET", "/users/{uid}/relations/following", call -> list(call, true));
        r.on(B, "GET", "/users/{uid}/relations/followers", call -> list(call, false));
        r.on(B, "GET", "/search/following_users", call -> {
            Store.User u = Store.user(call.q("user_id"));
            return u == null ? Json.fail(1030) : Mingle.atUsers(following(u.id), call.q("query"));
        });
        r.on(B, "GET", "/mileageinfo", call -> Reply.json(Json.obj(
                "en", List.of(Json.obj("Sign up", "0"), Json.obj("Ask a question", "-" + Mingle.QUESTION_COST),
                        Json.obj("Buy a valloon card", "-price")),
                "ko", List.of(Json.obj("가입", "0"), Json.obj("질문하기", "-" + Mingle.QUESTION_COST),
                        Json.obj("밸룬카드 구매", "-가격")))));
    }

    static synchronized Set<Integer> following(int uid) {
        return follows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    static synchronized Set<Integer> followers(int uid) {
        Set<Integer> out = new LinkedHashSet<>();
        follows.forEach((k, v) -> {
            if (v.contains(uid) && Store.user(String.valueOf(k)) != null) {
                out.add(k);
            }
        });
        return out;
    }

    private static Reply list(Call call, boolean following) {
        Store.User u = Store.user(call.var("uid"));
        if (u == null) {
            return Json.fail(1030);
        }
        int me = call.intQ("my_user_id", -1);
        List<Integer> ids = new ArrayList<>(following ? following(u.id) : followers(u.id));
        List<Object> out = new ArrayList<>();
        int offset = Math.max(0, call.intQ("offset", 0));
        for (int i = offset; i < Math.min(ids.size(), offset + 20); i++) {
            Store.User f = Store.user(String.valueOf(ids.get(i)));
            if (f != null) {
                out.add(Json.obj("id", String.valueOf(f.id), "first_name", f.firstName, "last_name", f.lastName,
                        "profile_image", Store.brief(f).get("profile_image"),
                        "following", following(me).contains(f.id) ? 1 : 0));
            }
        }
        return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
    }
}
