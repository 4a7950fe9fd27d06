package com.taldaro;

import android.content.Context;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.stubserver.StubServer;
import com.taldaro.user.UserPrefs;

import org.robolectric.RuntimeEnvironment;

/** The tests' side of the app's backend (the replacement server): a user signed in or signed up, a call's reply kept. */
public final class Backend {

    private Backend() {
    }

    /** Starts the replacement server and signs in as the given user (only its id stored). */
    public static Context signIn(String uid) {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        UserPrefs.clear(context);
        UserPrefs.set(context, uid);
        return context;
    }

    /** Signs in as the given user as LaunchActivity leaves it: its id and name stored. */
    public static Context signIn(String uid, String name) {
        Context context = signIn(uid);
        UserPrefs.set(context, new String[] {"user_id", "name"}, new String[] {uid, name});
        return context;
    }

    /** Signs up a new user through the app's API (no mileage yet) and returns its id. */
    public static String newUser() {
        StubServer.start();
        String[] body = new String[1];
        UserApi.register(RuntimeEnvironment.getApplication(), "user" + System.nanoTime() + "@mail.example",
                "pass-word", "Ana", "Lima", "female", reply(body));
        Wait.until(() -> body[0] != null);
        return SocialParser.parseUser(body[0]).id;
    }

    /** A callback that keeps the reply's body in into[0], or "error CODE". */
    public static ApiRequests.ResponseCallback reply(String[] into) {
        return new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                into[0] = body;
            }

            @Override
            public void onError(int code, String message) {
                into[0] = "error " + code;
            }
        };
    }
}
