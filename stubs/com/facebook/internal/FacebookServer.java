// Stand-in for Facebook's servers (sign-in and the Graph API), which can't be reached here: in-memory
// accounts made by the sign-in screen stand-in (FacebookActivity) from what the person typed, access
// tokens with the permissions they granted, "me" answered with the fields asked for that the account
// has, and posts (and shares) recorded as they were given. getPosts() lists what was posted.
package com.facebook.internal;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FacebookServer {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<String, Set<String>> grants = new HashMap<>();
    private static final Map<String, AccessToken> tokens = new HashMap<>();
    private static final List<Bundle> posts = new ArrayList<>();

    private FacebookServer() {
    }

    /** Signs the person in (making the account on first use) and grants the permissions asked for. */
    public static synchronized AccessToken signIn(String email, String firstName, String lastName,
            Collection<String> permissions) {
        String key = !TextUtils.isEmpty(email) ? email.toLowerCase(Locale.US) : firstName + " " + lastName;
        long bits = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        String id = Long.toString(100000000000000L + Math.floorMod(bits, 900000000000000L));
        try {
            JSONObject profile = new JSONObject().put("id", id).put("first_name", firstName)
                    .put("last_name", lastName).put("name", (firstName + " " + lastName).trim())
                    .put("locale", Locale.getDefault().toString());
            if (!TextUtils.isEmpty(email)) {
                profile.put("email", email);
            }
            users.put(id, profile);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Set<String> granted = grants.get(id);
        if (granted == null) {
            granted = new HashSet<>();
            grants.put(id, granted);
        }
        granted.add("public_profile");
        granted.addAll(permissions);
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), id, granted,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        tokens.put(token.getToken(), token);
        return token;
    }

    public static synchronized JSONObject getProfile(String userId) {
        return users.get(userId);
    }

    public static synchronized void expire(String token) {
        tokens.remove(token);
    }

    /** GET of a Graph path: only "me" is served, with those of the given fields the account has. */
    public static synchronized JSONObject get(String token, String path, String fields) {
        AccessToken accessToken = check(token);
        if (accessToken == null) {
            return error(190, "Error validating access token: the session is invalid.");
        }
        if (!"me".equals(trim(path))) {
            return error(803, "(#803) Some of the aliases you requested do not exist: " + path);
        }
        JSONObject profile = users.get(accessToken.getUserId());
        JSONObject result = new JSONObject();
        try {
            for (String field : (TextUtils.isEmpty(fields) ? "id,name" : fields).split(",")) {
                if (profile.has(field.trim())) {
                    result.put(field.trim(), profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /** POST to one of the person's edges ("me/feed", "me/photos"...): needs publish_actions. */
    public static synchronized JSONObject post(String token, String path, Bundle params) {
        AccessToken accessToken = check(token);
        if (accessToken == null) {
            return error(190, "Error validating access token: the session is invalid.");
        }
        if (!trim(path).startsWith("me/")) {
            return error(803, "(#803) Some of the aliases you requested do not exist: " + path);
        }
        if (!accessToken.getPermissions().contains("publish_actions")) {
            return error(200, "(#200) Requires extended permission: publish_actions");
        }
        Bundle post = new Bundle(params);
        post.putString("path", trim(path));
        post.putString("from", accessToken.getUserId());
        posts.add(post);
        try {
            return new JSONObject().put("id", accessToken.getUserId() + "_" + posts.size());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A share made through the share dialog, recorded under the path "share". */
    public static synchronized void share(Bundle content) {
        Bundle post = new Bundle(content);
        post.putString("path", "share");
        posts.add(post);
    }

    public static synchronized List<Bundle> getPosts() {
        return new ArrayList<>(posts);
    }

    private static AccessToken check(String token) {
        AccessToken accessToken = token != null ? tokens.get(token) : null;
        return accessToken != null && !accessToken.isExpired() ? accessToken : null;
    }

    private static String trim(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
