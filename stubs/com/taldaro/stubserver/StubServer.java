/*
 * Replacement server: stands in for every outside web host the app calls (its backend, the content server, the content
 * store, S3, the travel-info service and Google's web APIs). Plain JDK HttpServer and HttpsServer on 127.0.0.1:80 and
 * :443, routed by the Host header; stubs/hosts maps each host name to 127.0.0.1 and stubs/trust.p12 trusts stub.p12.
 * State lives in memory and is seeded at start. Run alone: mvn -B -q compile exec:java (as root, for ports 80/443).
 */
package com.taldaro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Set while a server of this JVM runs (a test's other class loaders see it too). */
    private static final String RUNNING = "stubserver.running";
    private static final String PASSWORD = "changeit";

    /** Requests are answered one at a time, so the services' tables need no further locking. */
    private static final Object LOCK = new Object();
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    static Router router;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Replacement server on 127.0.0.1:" + port("http", 80) + " and :" + port("https", 443)
                + " for " + String.join(", ", router.hosts()));
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (http != null || System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            router = new Router();
            Store.seed();
            Users.install(router);
            Books.install(router);
            Mingle.install(router);
            Profile.install(router);
            Dashboard.install(router);
            Watch.install(router);
            Google.install(router);
            Images.install(router);
            Tools.install(router);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            http = bind(port("http", 80), false);
            http.createContext("/", ex -> serve(ex, "http"));
            http.setExecutor(executor);
            https = (HttpsServer) bind(port("https", 443), true);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ex -> serve(ex, "https"));
            https.setExecutor(executor);
            http.start();
            https.start();
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("replacement server failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (http != null) {
            System.clearProperty(RUNNING);
        }
        http = null;
        https = null;
        executor = null;
    }

    /** Ports 80 and 443 are the machine's: when another run holds them, wait for it (up to stubserver.wait s). */
    private static HttpServer bind(int port, boolean secure) throws Exception {
        long until = System.currentTimeMillis() + 1000L * Integer.getInteger("stubserver.wait", 300);
        while (true) {
            try {
                InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
                return secure ? HttpsServer.create(address, 64) : HttpServer.create(address, 64);
            } catch (BindException e) {
                if (System.currentTimeMillis() > until) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private static int port(String scheme, int fallback) {
        return Integer.getInteger("stubserver." + scheme + ".port", fallback);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "stubs/stub.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void serve(HttpExchange ex, String scheme) {
        Reply reply;
        try {
            Call call = new Call(ex, scheme);
            synchronized (LOCK) {
                reply = router.dispatch(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            boolean empty = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
