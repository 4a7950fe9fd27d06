package com.taldaro.watch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taldaro.stubserver.StubServer;
import com.taldaro.user.UserPrefs;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The watch tests' common steps: the replacement server, a signed-in user, waiting for replies. */
final class WatchTests {

    static final String TRAVELLER = "1002";

    private WatchTests() {
    }

    static Context signIn(String userId) {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.set(context, userId);
        return context;
    }

    /** Lets the main looper's clock run (delayed requests, animations) until done or 20 s have passed. */
    static void await(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the screen did not get there", done.getAsBoolean());
    }

    static Intent next(Activity activity, Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("expected " + target.getSimpleName() + ", got " + intent,
                intent != null && target.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
