/*
 * Replacement server (see StubServer): one request as the router sees it: host, method, path, path variables, query,
 * headers and body, with readers for the body forms the app sends (form fields, JSON, AES-hex JSON).
 */
package com.taldaro.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Call {

    final String scheme;
    final String host;
    final String method;
    final String path;
    /** The request target as sent (path and raw query): what the app signed together with scheme and host. */
    final String target;
    final Map<String, String> query;
    final Map<String, String> vars = new HashMap<>();
    final byte[] body;
    private final HttpExchange exchange;

    Call(HttpExchange ex, String scheme) throws IOException {
        this.exchange = ex;
        this.scheme = scheme;
        String h = ex.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase();
        int colon = h.indexOf(':');
        this.host = colon >= 0 ? h.substring(0, colon) : h;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = ex.getRequestURI().getRawPath();
        this.target = ex.getRequestURI().toString();
        this.query = decodeForm(ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            this.body = in.readAllBytes();
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String url() {
        return scheme + "://" + host + target;
    }

    String var(String name) {
        return vars.get(name);
    }

    int intVar(String name) {
        return toInt(vars.get(name), -1);
    }

    String q(String name) {
        return query.get(name);
    }

    int intQ(String name, int fallback) {
        return toInt(query.get(name), fallback);
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    Map<String, String> form() {
        return decodeForm(text());
    }

    /** A JSON object body; anything else is a bad request (IllegalArgumentException). */
    JsonObject json() {
        return parse(text().trim());
    }

    /** A body the app sent as AesCipher.encryptToHex(context, json). */
    JsonObject secureJson() {
        return parse(Crypto.decryptHex(text().trim()));
    }

    private static JsonObject parse(String t) {
        try {
            return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not a JSON object", e);
        }
    }

    static int toInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String decodePath(String s) {
        return decode(s.replace("+", "%2B"));
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }
}
