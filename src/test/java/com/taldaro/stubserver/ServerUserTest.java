/*
 * Drives UserApi against the server StubServer starts, through a sign-up, a sign-in with a wrong
 * password and one with the right password. Each call hands its reply to a fresh Result, and
 * Wait.until polls until that callback has set a code, so the replies are checked one at a time
 * and in order. Both sign-ins rely on the account the sign-up just made.
 */
package com.taldaro.stubserver;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taldaro.Wait;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing up and in through UserApi: the AES payloads are read and the password is checked. */
@RunWith(RobolectricTestRunner.class)
public class ServerUserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        StubServer.start();
    }

    @Test
    public void signUpThenSignInWithWrongThenRightPassword() {
        // The nanoTime suffix gives every run its own address, so the sign-up does not collide
        // with an address already used.
        String email = "ana" + System.nanoTime() + "@mail.example";
        Result signUp = new Result();
        UserApi.register(context, email, "s3cret-pass", "Ana", "Lima", "female", signUp);
        // -1 is Result's starting code, so this waits until either callback has run.
        Wait.until(() -> signUp.code != -1);
        assertEquals(200, signUp.code);

        Result wrong = new Result();
        UserApi.login(context, email, "not-my-pass", wrong);
        Wait.until(() -> wrong.code != -1);
        assertEquals(ApiRequests.HTTP_STATUS_SIGNIN_FAIL, wrong.code);

        Result right = new Result();
        UserApi.login(context, email, "s3cret-pass", right);
        Wait.until(() -> right.code != -1);
        // Only onSuccess fills body, so this parse depends on the right password having reached
        // onSuccess; the code of this reply is not asserted.
        UserProfile user = SocialParser.parseUser(right.body);
        assertEquals(email, user.email);
        assertEquals("Ana Lima", user.name);
        // A freshly registered user is expected to start with zero mileage.
        assertEquals(0, user.mileage);
    }

    /** One backend reply: its body code (200 on success) and body. */
    static final class Result implements ApiRequests.ResponseCallback {
        /**
         * -1 means no reply yet. onSuccess sets 200 and onError stores whatever code it receives,
         * so a reply always changes it unless onError is passed -1.
         */
        int code = -1;
        String body;

        @Override
        public void onSuccess(String results) {
            body = results;
            code = 200;
        }

        @Override
        public void onError(int what, String content) {
            code = what;
        }
    }
}
