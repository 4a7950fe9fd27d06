package com.taldaro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The tests' one wait for the app: replies of the replacement server come on real threads, the screens on the main one. */
public final class Wait {

    private Wait() {
    }

    /**
     * Runs the main thread's due tasks (a bounded number: the dashboard's weather row reposts itself until laid out),
     * moves its clock on 20 ms and sleeps 20 ms, until done holds. Returns as soon as it holds; fails only after at
     * least three minutes of real time, so a busy machine doesn't fail a test that is still working.
     * done must only look (peek, not take): it is asked once more when the time is up.
     */
    public static void until(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.nanoTime() + Duration.ofMinutes(3).toNanos();
        boolean held;
        while (!(held = done.getAsBoolean()) && System.nanoTime() < end) {
            runDue(looper);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // the app's work may interrupt the main thread, which is the test's: not a reason to stop waiting
            }
        }
        assertTrue("the app did not get there", held || done.getAsBoolean());
        runDue(looper);
    }

    private static void runDue(ShadowLooper looper) {
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }
}
