package com.taldaro.mingle;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.stubserver.StubServer;
import com.taldaro.user.UserPrefs;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Mingle tests: the replacement server, the signed-in user, and waiting for the server's replies. */
final class MingleRun {
    /** Seeded users: the editor (500 mileage, editor's picks) and a traveller (120 mileage). */
    static final String EDITOR = "1001";
    static final String TRAVELLER = "1002";

    private MingleRun() {
    }

    static Context signIn(String uid) {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.set(context, uid);
        return context;
    }

    static void await(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("no reply from the replacement server", done.getAsBoolean());
    }

    /** Signs up a new user through the app's API (no mileage yet) and returns its id. */
    static String newUser() {
        StubServer.start();
        final String[] id = new String[1];
        UserApi.register(RuntimeEnvironment.getApplication(), "mingler" + System.nanoTime() + "@mail.example",
                "pass-word", "Ana", "Lima", "female", new ApiRequests.ResponseCallback2() {
                    @Override
                    public void onSuccess(String body) {
                        id[0] = SocialParser.parseUser(body).id;
                    }

                    @Override
                    public void onError(int code, String message) {
                        id[0] = "error " + code;
                    }
                });
        await(() -> id[0] != null);
        return id[0];
    }
}
