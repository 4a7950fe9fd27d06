/*
 * Robolectric tests for the sign-in shell: splash routing, email, Facebook and guest sign-in,
 * sign-up, and password reset. Each test starts the stub server and clears the stored user.
 * Screens are opened through Screens and closed after every test. The tests drive views by id,
 * wait for the server's replies with Wait.until, then check the stored prefs and the next screen
 * started. The helpers next, type and click stand in for what a user would do.
 */
package com.taldaro.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.launch.login.LaunchActivity;
import com.taldaro.launch.login.ResetPasswordActivity;
import com.taldaro.launch.splash.SplashActivity;
import com.taldaro.session.LaunchStarter;
import com.taldaro.stubserver.StubServer;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellLaunchTest {
    /**
     * Stored prefs are read through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
        // Each test starts with no stored user. The null check after a failed sign-in and the
        // splash routing to LaunchActivity both depend on this.
        UserPrefs.clear(app);
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row give two
        // different starts. The method returns null when nothing is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        // The field is focused before its text changes, as it would be when typed into.
        edit.requestFocus();
        edit.setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private LaunchActivity launch(Intent intent) {
        // A null intent is a plain launch; browseThenSignInWhereAnAccountIsNeeded passes the login
        // intent that LaunchStarter started.
        return Screens.open(LaunchActivity.class, intent);
    }

    /** The screens close as on a device, so the app-wide bus reaches none of them afterwards. */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void splashRoutesByTheStoredUser() {
        SplashActivity first = Screens.open(SplashActivity.class, null);
        // With no stored user, the splash screen starts LaunchActivity and finishes itself.
        assertEquals(LaunchActivity.class.getName(), next(first));
        assertTrue(first.isFinishing());
        // the next device registration asks the server to switch every push on
        assertEquals("0", UserPrefs.get(app, "setting_device_notification"));

        UserPrefs.set(app, "1002");
        // Once a user value is stored, a second splash screen goes straight to the main screen.
        assertEquals(ContainerActivity.class.getName(), next(Screens.open(SplashActivity.class, null)));
    }

    @Test
    public void emailSignIn() throws Exception {
        LaunchActivity activity = launch(null);
        click(activity, R.id.btn_login_email);
        // The email form appears only after the button is pressed, so the test waits for its
        // fields.
        Wait.until(() -> activity.findViewById(R.id.edit_login_email) != null);
        type(activity, R.id.edit_login_email, "traveller@travalloon.example");
        // With an email typed but no password, the sign-in button must stay disabled.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());

        type(activity, R.id.edit_login_password, "wrong-pass");
        click(activity, R.id.btn_login);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_signin_fail), ShadowToast.getTextOfLatestToast());
        // A rejected password shows the failure toast and stores no user.
        assertNull(UserPrefs.get(app));

        type(activity, R.id.edit_login_password, "traveller-pass");
        click(activity, R.id.btn_login);
        Wait.until(activity::isFinishing);
        assertEquals("Tom Walker", UserPrefs.get(app, "name"));
        assertEquals(ContainerActivity.class.getName(), next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookSignInRegistersWithTheBackend() throws Exception {
        LaunchActivity activity = launch(null);
        click(activity, R.id.btn_facebook);
        // The Facebook button starts a screen for a result, possibly after a delay, so the test
        // polls with peek, which does not remove the intent, before taking it.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request is opened as a screen of its own, filled in through tagged fields and
        // confirmed. Its result is then handed back to the launch screen, which is the route a
        // device would take.
        FacebookActivity facebook = Screens.open(FacebookActivity.class, request);
        View screen = facebook.getWindow().getDecorView();
        ((EditText) screen.findViewWithTag("email")).setText("fb.walker@example.com");
        ((EditText) screen.findViewWithTag("first_name")).setText("Fay");
        ((EditText) screen.findViewWithTag("last_name")).setText("Book");
        screen.findViewWithTag("continue").performClick();
        ShadowActivity result = shadowOf(facebook);
        shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
        // Registration with the backend finishes later, so the test waits until an email is
        // stored.
        Wait.until(() -> UserPrefs.get(app, "email") != null);

        assertEquals("fb.walker@example.com", UserPrefs.get(app, "email"));
        assertNotNull(UserPrefs.get(app, "facebook_id"));
        assertEquals(ContainerActivity.class.getName(), next(activity));
    }

    @Test
    public void browseThenSignInWhereAnAccountIsNeeded() throws Exception {
        LaunchActivity activity = launch(null);
        click(activity, R.id.tv_launch_browse);
        Wait.until(() -> UserPrefs.get(app) != null);
        // Browsing without an account stores "0" as the user value.
        assertEquals("0", UserPrefs.get(app));
        assertEquals(ContainerActivity.class.getName(), next(activity));

        // LaunchStarter is called from the main flow and starts a login screen. That intent is
        // captured before the screens are closed.
        LaunchStarter.start(activity);
        Intent login = shadowOf(activity).getNextStartedActivity();
        // Closes the first launch screen before the second one opens, so only one of them is on
        // the bus.
        closeScreens();
        LaunchActivity again = launch(login);
        // Opened with LaunchStarter's intent, the launch screen shows at once a toast saying an
        // account is needed.
        assertEquals(app.getString(R.string.launch_login_required_message), ShadowToast.getTextOfLatestToast());
        click(again, R.id.btn_login_email);
        Wait.until(() -> again.findViewById(R.id.edit_login_email) != null);
        type(again, R.id.edit_login_email, "editor@travalloon.example");
        type(again, R.id.edit_login_password, "editor-pass");
        click(again, R.id.btn_login);
        Wait.until(again::isFinishing);
        // back to the screen that asked, not a second main screen
        assertEquals("1001", UserPrefs.get(app));
        assertNull(next(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void signUpByEmail() throws Exception {
        LaunchActivity activity = launch(null);
        click(activity, R.id.btn_signup_email);
        Wait.until(() -> activity.findViewById(R.id.edit_signup_email) != null);
        type(activity, R.id.edit_signup_email, "ann.lee@example.com");
        type(activity, R.id.edit_signup_password, "secret1");
        type(activity, R.id.edit_signup_first_name, "Ann");
        type(activity, R.id.edit_signup_last_name, "Lee");
        // All four fields are filled in, but with no gender chosen the button must still be
        // disabled. Checking the female option is the last step before submitting.
        assertFalse(activity.findViewById(R.id.btn_signup).isEnabled());
        ((RadioButton) activity.findViewById(R.id.rbtn_signup_female)).setChecked(true);
        click(activity, R.id.btn_signup);
        // The sign-up reply comes back later; the stored name shows it has been handled.
        Wait.until(() -> UserPrefs.get(app, "name") != null);

        assertEquals("Ann Lee", UserPrefs.get(app, "name"));
        assertEquals(ContainerActivity.class.getName(), next(activity));
    }

    @Test
    public void passwordMailThenResetFromItsLink() throws Exception {
        LaunchActivity activity = launch(null);
        click(activity, R.id.btn_login_email);
        Wait.until(() -> activity.findViewById(R.id.tv_login_forgot_password) != null);
        click(activity, R.id.tv_login_forgot_password);
        Wait.until(() -> activity.findViewById(R.id.edit_email) != null);
        type(activity, R.id.edit_email, "editor@travalloon.example");
        click(activity, R.id.btn_request);
        // After the mail request the screen shows the success toast and returns to the launch
        // view, which the Facebook button marks.
        Wait.until(() -> ShadowToast.getLatestToast() != null && activity.findViewById(R.id.btn_facebook) != null);
        assertEquals(app.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.btn_facebook));

        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.travel-videos.example/reset-password?email=editor%40travalloon.example"));
        // Resolved through the package manager, so this checks that the manifest sends the link to
        // ResetPasswordActivity.
        assertEquals(ResetPasswordActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ResetPasswordActivity reset = Screens.open(ResetPasswordActivity.class, link);
        // The email query parameter is shown decoded: %40 becomes "@".
        assertEquals("editor@travalloon.example", ((TextView) reset.findViewById(R.id.tv_change_email)).getText().toString());
        // the seeded password again, so the other tests still sign in with it
        type(reset, R.id.edit_change_password, "editor-pass");
        type(reset, R.id.edit_change_new_password, "editor-pass");
        click(reset, R.id.btn_change);
        // The change finishes when the reset screen starts another screen. That screen must be
        // LaunchActivity, shown with the success toast.
        Wait.until(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.setting_change_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LaunchActivity.class.getName(), next(reset));
    }
}
