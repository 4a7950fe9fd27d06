/*
 * Calls ActivationApi directly against the stub server, which is started before the test, and
 * records each listener's outcome in a shared int array. Both the code activation and the status
 * check must fail, each with its own error code.
 */
package com.taldaro.stubserver;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.taldaro.Wait;
import com.taldaro.activation.ActivationApi;
import com.taldaro.user.UserPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content server is a licence server: an access code never activates and a book's status is never granted. */
@RunWith(RobolectricTestRunner.class)
public class ServerActivationTest {

    @Before
    public void startServer() {
        StubServer.start();
    }

    @Test
    public void activationAndStatusAreRefused() {
        // Sets a fixed ANDROID_ID so the requests that use it are identical on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        // the app sends the signed-in user as the device code
        UserPrefs.clear(RuntimeEnvironment.getApplication());
        UserPrefs.set(RuntimeEnvironment.getApplication(), "1001");
        ActivationApi api = new ActivationApi(RuntimeEnvironment.getApplication());
        // -1 marks a slot that has no answer yet; success writes 0 and an error writes its code,
        // so the wait ends once both calls have answered.
        final int[] codes = {-1, -1};
        api.activateCode("6CBA6X94YF", listener(codes, 0));
        api.checkStatus("B1001", "6CBA6X94YF", listener(codes, 1));
        Wait.until(() -> codes[0] != -1 && codes[1] != -1);
        assertEquals(ActivationApi.ERR_INVALID_CODE, codes[0]);
        assertEquals(ActivationApi.ERR_CODE_NOT_ACTIVATED, codes[1]);
    }

    /**
     * Each listener writes only its own index, so the two calls can answer in either order.
     */
    private static ActivationApi.ResultListener listener(final int[] codes, final int i) {
        return new ActivationApi.ResultListener() {
            @Override
            public void onSuccess(String result) {
                codes[i] = 0;
            }

            @Override
            public void onError(int res, String msg) {
                codes[i] = res;
            }
        };
    }
}
