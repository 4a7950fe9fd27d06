// Stand-in for the Facebook SDK's com.facebook.AccessToken: a token issued by the sign-in stand-in
// (FacebookActivity) with the permissions granted; the current one is kept in the app's preferences.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFERENCES = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String CACHED_TOKEN = "com.facebook.AccessTokenManager.CachedAccessToken";

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("token", token).put("user_id", userId)
                    .put("permissions", new JSONArray(permissions)).put("expires_at", expires.getTime());
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    public static AccessToken createFromJSONObject(JSONObject json) throws JSONException {
        Set<String> permissions = new HashSet<>();
        JSONArray array = json.getJSONArray("permissions");
        for (int i = 0; i < array.length(); i++) {
            permissions.add(array.getString(i));
        }
        return new AccessToken(json.getString("token"), json.getString("user_id"), permissions,
                new Date(json.getLong("expires_at")));
    }

    private static SharedPreferences preferences() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The cached JSON is read and parsed on every call, with null for a missing or unreadable
     * entry. The SDK instead keeps the current token in memory, loaded from its cache at start-up.
     */
    public static AccessToken getCurrentAccessToken() {
        String cached = preferences().getString(CACHED_TOKEN, null);
        if (cached == null) {
            return null;
        }
        try {
            return createFromJSONObject(new JSONObject(cached));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * This only writes or removes the cached copy. Unlike the SDK, no change broadcast follows.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        if (accessToken == null) {
            preferences().edit().remove(CACHED_TOKEN).apply();
        } else {
            preferences().edit().putString(CACHED_TOKEN, accessToken.toJSONObject().toString()).apply();
        }
    }
}
