/*
 * Replacement server (see StubServer), backend service: users and sign-in (AES payloads, passwords checked), profile
 * details, passwords, deactivation, device registration and push settings, the notification timeline and direct
 * messages. Every backend call must carry the X-Authorization / X-Timestamp signature, else HTTP 401.
 */
package com.taldaro.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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

    /** One timeline entry: what happened (type), to what (target id: a post, or a thread), by whom. */
    static final class Note {
        final String uuid = UUID.randomUUID().toString();
        String type;
        int target;
        Store.User actor;
        String datetime = Mingle.now();
        boolean read;
    }

    static final class Message {
        int id;
        int thread;
        int from;
        String text;
        String type;
        String created = Mingle.now();
    }

    static final class Chat {
        int id;
        int a;
        int b;
        final List<Message> messages = new ArrayList<>();
        final Set<Integer> readBy = new HashSet<>();
        final Set<Integer> removedBy = new HashSet<>();

        int other(int uid) {
            return uid == a ? b : a;
        }
    }

    static final Map<Integer, List<Note>> timelines = new LinkedHashMap<>();
    static final Map<Integer, Chat> threads = new LinkedHashMap<>();
    /** user id → the users they block from messaging them. */
    static final Map<Integer, Set<Integer>> blocks = new LinkedHashMap<>();
    static final List<String> NOTE_TYPES = Arrays.asList("NOTIFICATION_MYQUESTION_ANSWER",
            "NOTIFICATION_MYBOOKMARK_ANSWER", "NOTIFICATION_MYQUESTION_LIKE", "NOTIFICATION_MYANSWER_LIKE",
            "NOTIFICATION_MYTAG_QUESTION", "NOTIFICATION_DIRECT_MESSAGE", "NOTIFICATION_MYANSWER_OTHERANSWERS",
            "NOTIFICATION_MINGLE_POST_MENTION", "NOTIFICATION_MINGLE_COMMENT_MENTION");

    private Users() {
    }

    static void install(Router r) {
        r.hosts(BACKEND, "backend.example");
        r.guard(BACKEND, call -> Crypto.signed(call) ? null : Reply.text(401, "UNAUTHORIZED"));
        r.badRequest(BACKEND, Json.fail(1010));
        devices.clear();
        timelines.clear();
        threads.clear();
        blocks.clear();
        installTimeline(r);
        installMessages(r);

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

    /** Adds a timeline entry for the user (none for the actor's own doings). */
    static synchronized void notify(int userId, String type, int target, Store.User actor) {
        if (actor != null && actor.id == userId || !Store.users.containsKey(userId)) {
            return;
        }
        Note n = new Note();
        n.type = type;
        n.target = target;
        n.actor = actor;
        timelines.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, n);
    }

    private static synchronized List<Note> timeline(Store.User u) {
        return timelines.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private static void installTimeline(Router r) {
        r.on(BACKEND, "GET", "/timelines/{uid}/notifications", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            List<Object> out = new ArrayList<>();
            synchronized (Users.class) {
                List<Note> all = timeline(u);
                int start = Math.max(0, call.intQ("start", 0));
                int stop = Math.min(all.size() - 1, call.intQ("stop", start + 19));
                for (int i = start; i <= stop; i++) {
                    Note n = all.get(i);
                    out.add(Json.obj("type", n.type, "id", n.target, "user_id", n.actor == null ? 0 : n.actor.id,
                            "user_image", n.actor == null ? null : Store.brief(n.actor).get("profile_image"),
                            "datetime", n.datetime, "uuid", n.uuid, "read", n.read ? 1 : 0, "user_name",
                            n.actor == null ? Arrays.asList("", "") : Arrays.asList(n.actor.firstName, n.actor.lastName)));
                }
            }
            return Json.ok(out);
        });
        r.on(BACKEND, "GET", "/timelines/{uid}/notifications/unread", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            synchronized (Users.class) {
                return Json.ok(timeline(u).stream().filter(n -> !n.read).count());
            }
        });
        r.on(BACKEND, "POST", "/timelines/{uid}/notifications/readall", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            synchronized (Users.class) {
                timeline(u).forEach(n -> n.read = true);
            }
            return Json.ok();
        });
        r.on(BACKEND, "POST", "/timelines/{uid}/notifications/{nid}/read", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            synchronized (Users.class) {
                for (Note n : timeline(u)) {
                    if (n.uuid.equals(call.var("nid"))) {
                        n.read = true;
                        return Json.ok();
                    }
                }
            }
            return Json.fail(1011);
        });
        r.on(BACKEND, "POST", "/notifications", call -> {
            JsonObject in = call.json();
            String type = Json.str(in, "message_key");
            Store.User actor = Store.user(Json.str(in, "action_user"));
            if (actor == null || !NOTE_TYPES.contains(type) || !in.has("push_users")) {
                return Json.fail(1010);
            }
            for (com.google.gson.JsonElement e : in.getAsJsonArray("push_users")) {
                notify(e.getAsInt(), type, Json.num(in, "view_id", 0), actor);
            }
            return Json.ok();
        });
    }

    static synchronized Set<Integer> blocked(int uid) {
        return blocks.computeIfAbsent(uid, k -> new HashSet<>());
    }

    private static synchronized Chat thread(int x, int y, boolean create) {
        for (Chat t : threads.values()) {
            if ((t.a == x && t.b == y) || (t.a == y && t.b == x)) {
                return t;
            }
        }
        if (!create) {
            return null;
        }
        Chat t = new Chat();
        t.id = Store.nextId();
        t.a = x;
        t.b = y;
        threads.put(t.id, t);
        return t;
    }

    /** A message as ChatMessage reads it; the names and image are those of the user seen from uid's side. */
    private static JsonObject chat(Message m, Chat t, int uid) {
        Store.User other = Store.users.get(t.other(uid));
        Store.User sender = Store.users.get(m.from);
        return Json.obj("message_id", m.id, "thread_id", t.id, "user_id", other.id, "first_name", other.firstName,
                "last_name", other.lastName, "profile_image", Store.brief(other).get("profile_image"),
                "message_user_id", sender.id, "message", m.text, "message_type", m.type, "created_date", m.created,
                "read_state", t.readBy.contains(uid) ? 1 : 0);
    }

    private static void installMessages(Router r) {
        r.on(BACKEND, "POST", "/direct_messages", call -> {
            JsonObject in = call.json();
            Store.User from = Store.user(Json.str(in, "from_user_id"));
            Store.User to = Store.user(Json.str(in, "to_user_id"));
            String text = Json.str(in, "message");
            if (from == null || to == null || from == to || text == null || text.isEmpty()) {
                return Json.fail(1010);
            }
            if (blocked(to.id).contains(from.id)) {
                return Json.fail(1031);
            }
            if (to.refuseDm == 0) {
                return Json.fail(1032);
            }
            JsonObject out;
            synchronized (Users.class) {
                Chat t = thread(from.id, to.id, true);
                Message m = new Message();
                m.id = Store.nextId();
                m.thread = t.id;
                m.from = from.id;
                m.text = text;
                m.type = Json.str(in, "message_type");
                t.messages.add(0, m);
                t.readBy.clear();
                t.readBy.add(from.id);
                t.removedBy.clear();
                out = chat(m, t, from.id);
                notify(to.id, "NOTIFICATION_DIRECT_MESSAGE", t.id, from);
            }
            return Json.ok(out);
        });
        r.on(BACKEND, "GET", "/direct_messages/{uid}", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            List<Object> out = new ArrayList<>();
            synchronized (Users.class) {
                for (Chat t : threads.values()) {
                    if ((t.a == u.id || t.b == u.id) && !t.removedBy.contains(u.id) && !t.messages.isEmpty()) {
                        out.add(chat(t.messages.get(0), t, u.id));
                    }
                }
            }
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
        r.on(BACKEND, "GET", "/direct_messages/{uid}/thread/{tid}", call -> {
            Store.User u = Store.user(call.var("uid"));
            Chat t = threads.get(call.intVar("tid"));
            if (u == null || t == null || (t.a != u.id && t.b != u.id)) {
                return Json.fail(1011);
            }
            List<Object> out = new ArrayList<>();
            synchronized (Users.class) {
                int offset = Math.max(0, call.intQ("offset", 0));
                for (int i = offset; i < Math.min(t.messages.size(), offset + 20); i++) {
                    // in a thread each message carries its sender as the user (the chat bubbles tell sides by it)
                    Message m = t.messages.get(i);
                    out.add(chat(m, t, t.other(m.from)));
                }
            }
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
        r.on(BACKEND, "POST", "/direct_messages/{uid}/read_thread/{tid}", call -> threadOp(call, true));
        r.on(BACKEND, "POST", "/direct_messages/{uid}/remove_thread/{tid}", call -> threadOp(call, false));
        r.on(BACKEND, "GET", "/direct_messages/{uid}/unread_thread_count", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            int n = 0;
            synchronized (Users.class) {
                for (Chat t : threads.values()) {
                    if ((t.a == u.id || t.b == u.id) && !t.removedBy.contains(u.id) && !t.readBy.contains(u.id)) {
                        n++;
                    }
                }
            }
            return Json.ok(Json.obj("count", n));
        });
        r.on(BACKEND, "GET", "/direct_messages/{uid}/search_thread", call -> {
            Store.User u = Store.user(call.var("uid"));
            Store.User other = Store.user(call.q("user_id"));
            Chat t = u == null || other == null ? null : thread(u.id, other.id, false);
            return t == null ? Json.fail(1011) : Json.ok(Json.obj("thread_id", t.id));
        });
        r.on(BACKEND, "GET", "/direct_messages/{uid}/isblocked/{t}", call -> {
            Store.User u = Store.user(call.var("uid"));
            Store.User t = Store.user(call.var("t"));
            return u == null || t == null ? Json.fail(1030) : Json.ok(blocked(u.id).contains(t.id) ? 1 : 0);
        });
        r.on(BACKEND, "GET", "/direct_messages/{uid}/block_user", call -> {
            Store.User u = Store.user(call.var("uid"));
            if (u == null) {
                return Json.fail(1030);
            }
            List<Object> out = new ArrayList<>();
            for (int id : new ArrayList<>(blocked(u.id))) {
                Store.User b = Store.users.get(id);
                out.add(Json.obj("user_id", b.id, "first_name", b.firstName, "last_name", b.lastName,
                        "profile_image", Store.brief(b).get("profile_image")));
            }
            return out.isEmpty() ? Json.fail(1011) : Json.ok(out);
        });
        r.on(BACKEND, "POST", "/direct_messages/{uid}/block_user/{t}", call -> block(call, true));
        r.on(BACKEND, "DELETE", "/direct_messages/{uid}/block_user/{t}", call -> block(call, false));
        r.on(BACKEND, "GET", "/direct_messages/{uid}/refuse", call -> {
            Store.User u = Store.user(call.var("uid"));
            return u == null ? Json.fail(1030) : Json.ok(u.refuseDm);
        });
        r.on(BACKEND, "POST", "/direct_messages/{uid}/refuse", call -> {
            Store.User u = Store.user(call.var("uid"));
            String mode = call.q("mode");
            if (u == null || !("0".equals(mode) || "1".equals(mode))) {
                return Json.fail(1010);
            }
            u.refuseDm = Integer.parseInt(mode);
            return Json.ok(u.refuseDm);
        });
    }

    private static Reply threadOp(Call call, boolean read) {
        Store.User u = Store.user(call.var("uid"));
        Chat t = threads.get(call.intVar("tid"));
        if (u == null || t == null || (t.a != u.id && t.b != u.id)) {
            return Json.fail(1011);
        }
        synchronized (Users.class) {
            (read ? t.readBy : t.removedBy).add(u.id);
        }
        return Json.ok();
    }

    private static Reply block(Call call, boolean add) {
        Store.User u = Store.user(call.var("uid"));
        Store.User t = Store.user(call.var("t"));
        if (u == null || t == null || u == t) {
            return Json.fail(1010);
        }
        synchronized (Users.class) {
            boolean changed = add ? blocked(u.id).add(t.id) : blocked(u.id).remove(t.id);
            return changed ? Json.ok() : Json.fail(add ? 1012 : 1011);
        }
    }
}
