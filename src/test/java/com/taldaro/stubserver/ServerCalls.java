package com.taldaro.stubserver;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits for a reply of the replacement server to reach the main looper, where the app's clients deliver it. */
final class ServerCalls {

    private ServerCalls() {
    }

    static void await(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("no reply from the replacement server", done.getAsBoolean());
    }
}
