/*
 * Replacement server (see StubServer): JSON building and the backend's reply envelope
 * {"status":{"code":200,"message":"OK"},"results":...}; any other status code is the error the app's ApiRequests reads.
 */
package com.taldaro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Collection;
import java.util.Map;

final class Json {

    private Json() {
    }

    /** obj("id", 1, "name", "x", ...): keys and values alternate. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], of(kv[i + 1]));
        }
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object o : items) {
            a.add(of(o));
        }
        return a;
    }

    static JsonElement of(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            return arr((Collection<?>) v);
        } else if (v instanceof Object[]) {
            return arr(java.util.Arrays.asList((Object[]) v));
        } else if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(e.getKey()), of(e.getValue()));
            }
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int fallback) {
        return Call.toInt(str(o, key), fallback);
    }

    /** Backend success: status 200 and the results. */
    static Reply ok(Object results) {
        return Reply.json(obj("status", obj("code", 200, "message", "OK"), "results", results));
    }

    /** Backend success without results. */
    static Reply ok() {
        return Reply.json(obj("status", obj("code", 200, "message", "OK")));
    }

    /** Backend refusal: HTTP 200 carrying the body code (1010 invalid request, 1011 zero results, 1012 exists...). */
    static Reply fail(int code) {
        return Reply.json(obj("status", obj("code", code, "message", "error " + code)));
    }
}
