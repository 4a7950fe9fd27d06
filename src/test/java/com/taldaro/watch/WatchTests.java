/*
 * Shared helpers for the watch tests: the user id to sign in as, and a checked read of the next
 * started activity.
 */
package com.taldaro.watch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

/** The watch tests' common steps: the replacement server and a signed-in user. */
final class WatchTests {

    static final String TRAVELLER = "1002";

    private WatchTests() {
    }

    static Intent next(Activity activity, Class<?> target) {
        // Reading the intent removes it from Robolectric's queue, so a second call sees the next
        // start. The assertion fails when nothing was started or the target class differs.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("expected " + target.getSimpleName() + ", got " + intent,
                intent != null && target.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
