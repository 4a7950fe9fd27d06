/*
 * Replacement server (see StubServer): host names grouped by service, and routes per service matched on method and
 * path pattern ("/users/{uid}/codes/{code}", "{key*}" takes the rest of the path). The most literal match wins.
 */
package com.taldaro.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Router {

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** A check run before every route of a service; a non-null reply answers instead. */
    interface Guard {
        Reply check(Call call);
    }

    private static final class Route {
        final String service;
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String service, String method, String pattern, Handler handler) {
            this.service = service;
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
        }
    }

    private final Map<String, String> services = new LinkedHashMap<>();
    private final Map<String, String> suffixes = new LinkedHashMap<>();
    private final Map<String, Guard> guards = new LinkedHashMap<>();
    private final Map<String, Reply> badRequests = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();

    void hosts(String service, String... hostNames) {
        for (String h : hostNames) {
            services.put(h, service);
        }
    }

    /** Every host name ending in the suffix (e.g. ".amazonaws.com") belongs to the service. */
    void hostSuffix(String service, String suffix) {
        suffixes.put(suffix, service);
    }

    void guard(String service, Guard guard) {
        guards.put(service, guard);
    }

    /** The answer of the service to a body it cannot read (default HTTP 400). */
    void badRequest(String service, Reply reply) {
        badRequests.put(service, reply);
    }

    Set<String> hosts() {
        return services.keySet();
    }

    String service(String host) {
        String s = services.get(host);
        if (s == null) {
            for (Map.Entry<String, String> e : suffixes.entrySet()) {
                if (host.endsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return s;
    }

    /** method "*" matches any method. */
    void on(String service, String method, String pattern, Handler handler) {
        routes.add(new Route(service, method, pattern, handler));
    }

    Reply dispatch(Call call) throws Exception {
        String service = service(call.host);
        if (service == null) {
            return Reply.text(404, "unknown host " + call.host);
        }
        String[] segs = split(call.path);
        Route best = null;
        int bestScore = -1;
        boolean pathMatched = false;
        for (Route r : routes) {
            if (!r.service.equals(service)) {
                continue;
            }
            int score = match(r.parts, segs, null);
            if (score < 0) {
                continue;
            }
            pathMatched = true;
            if ((r.method.equals("*") || r.method.equals(call.method)) && score > bestScore) {
                best = r;
                bestScore = score;
            }
        }
        if (best == null) {
            return Reply.text(pathMatched ? 405 : 404, call.method + " " + call.path);
        }
        match(best.parts, segs, call.vars);
        Guard guard = guards.get(service);
        Reply refused = guard == null ? null : guard.check(call);
        if (refused != null) {
            return refused;
        }
        try {
            return best.handler.handle(call);
        } catch (IllegalArgumentException e) {
            Reply bad = badRequests.get(service);
            return bad != null ? bad : Reply.text(400, String.valueOf(e.getMessage()));
        }
    }

    /** Number of literal segments matched, or -1. */
    private static int match(String[] parts, String[] segs, Map<String, String> vars) {
        int score = 0;
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (p.startsWith("{") && p.endsWith("*}")) {
                if (i >= segs.length) {
                    return -1;
                }
                if (vars != null) {
                    StringBuilder rest = new StringBuilder();
                    for (int j = i; j < segs.length; j++) {
                        rest.append(j > i ? "/" : "").append(Call.decodePath(segs[j]));
                    }
                    vars.put(p.substring(1, p.length() - 2), rest.toString());
                }
                return score;
            }
            if (i >= segs.length) {
                return -1;
            }
            if (p.startsWith("{") && p.endsWith("}")) {
                if (vars != null) {
                    vars.put(p.substring(1, p.length() - 1), Call.decodePath(segs[i]));
                }
            } else if (p.equals(segs[i])) {
                score++;
            } else {
                return -1;
            }
        }
        return parts.length == segs.length ? score : -1;
    }

    private static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.isEmpty() ? new String[0] : p.split("/");
    }
}
