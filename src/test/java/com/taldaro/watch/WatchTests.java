package com.taldaro.watch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taldaro.stubserver.StubServer;
import com.taldaro.user.UserPrefs;

import org.robolectric.RuntimeEnvironment;

/** The watch tests' common steps: the replacement server and a signed-in user. */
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

    static Intent next(Activity activity, Class<?> target) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("expected " + target.getSimpleName() + ", got " + intent,
                intent != null && target.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
