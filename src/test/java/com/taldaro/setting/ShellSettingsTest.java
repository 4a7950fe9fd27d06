/*
 * Covers the settings screens against the backend, signing in as a seeded user before each test.
 * The tests change the password with a wrong and then a correct current password, and turn off one
 * kind of push notification. They also unblock users from the block list, and use the main
 * settings screen for message refusal, contact mail and deactivation. Tests that need more server
 * state create it through UserApi calls and read the answers from the shared reply slot, clearing
 * the slot before each call whose answer they wait for.
 */
package com.taldaro.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.fcm.FcmRegistration;
import com.taldaro.fcm.NotificationPreferences;
import com.taldaro.launch.login.LaunchActivity;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.VolleyQueueHolder;
import com.taldaro.user.UserPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ShellSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in as the seeded traveller. */
    @Before
    public void setUp() {
        Backend.signIn("1002", "Tom Walker");
    }

    /**
     * Builds and resumes a new activity of the given type with a default intent.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * The view with this id must be an EditText, or the cast throws.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The last reply of a call the test makes itself. */
    private final String[] reply = new String[1];
    /**
     * One callback shared by every call in a test; it writes into the reply slot, so the slot must
     * be null again before each call the test waits on.
     */
    private final ApiRequests.ResponseCallback keep = Backend.reply(reply);

    @Test
    public void changePassword() throws Exception {
        ChangePasswordActivity activity = open(ChangePasswordActivity.class);
        // The wrong current password is tried first: the error toast and the still-open activity
        // show the change was refused, and the second attempt reuses the new passwords already
        // typed.
        type(activity, R.id.edit_current_password, "not-my-pass");
        type(activity, R.id.edit_new_password, "traveller-pass");
        type(activity, R.id.edit_retype_password, "traveller-pass");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_signin_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.edit_current_password, "traveller-pass");
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        // Success finishes the activity, so isFinishing serves as the completion signal before the
        // success toast is read.
        Wait.until(activity::isFinishing);
        assertEquals(app.getString(R.string.setting_change_password_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushSettingsPerKind() throws Exception {
        // the device registration that the main screen makes on start
        FcmRegistration.registerTokenInBackground(app);
        // The device value is kept so the test can later check that a preference change leaves it
        // unchanged; direct messages start enabled, stored as "1".
        Wait.until(() -> NotificationPreferences.get(app) != null);
        String device = NotificationPreferences.get(app);
        assertEquals("1", NotificationPreferences.get(app, NotificationPreferences.DIRECT_MESSAGE));

        NotificationActivity activity = open(NotificationActivity.class);
        ListView list = activity.findViewById(R.id.notification_list);
        // measure(0, 0) uses unspecified specs; the laid-out height has to reach row 6 for
        // getChildAt to return that row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        int row = 6; // NotificationConstants.DIRECT_MESSAGE
        assertTrue(((CheckBox) list.getChildAt(row).findViewById(R.id.cb_notification_status)).isChecked());
        // Clicking the row turns this kind off, stored as "0", while the device value must stay
        // the same.
        shadowOf(list).performItemClick(row);
        Wait.until(() -> "0".equals(NotificationPreferences.get(app, NotificationPreferences.DIRECT_MESSAGE)));
        assertEquals("0", NotificationPreferences.get(app, NotificationPreferences.DIRECT_MESSAGE));
        assertEquals(device, NotificationPreferences.get(app));
    }

    @Test
    public void blockListUnblocks() throws Exception {
        // A second user is registered so the list holds two rows; its id is read from results.id
        // in the registration reply.
        UserApi.register(app, "bo.blocked@example.com", "secret1", "Bo", "Blocked", "M", keep);
        Wait.until(() -> reply[0] != null);
        String other = new JSONObject(reply[0]).getJSONObject("results").getString("id");
        for (String blocked : new String[] {"1001", other}) {
            // The slot is cleared before each block call so the wait sees that call's reply and
            // not the previous one.
            reply[0] = null;
            UserApi.requestMessageBlockUser(app, "1002", blocked, keep);
            Wait.until(() -> reply[0] != null);
        }
        MessageBlockListActivity activity = open(MessageBlockListActivity.class);
        ListView list = activity.findViewById(R.id.message_block_list);
        Wait.until(() -> list.getAdapter().getCount() > 0);
        // The wait only needs a non-empty adapter; the count of two is then checked separately.
        assertEquals(2, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The second row carries the seeded account's name, which fixes the row order that the
        // clicks below rely on.
        assertEquals("Mina Editor", ((TextView) list.getChildAt(1).findViewById(R.id.tv_message_block_user_name)).getText().toString());

        // both rows unblocked before either answer arrives: each answer removes its own row
        for (int row = 0; row < 2; row++) {
            shadowOf(list).performItemClick(row);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        Wait.until(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void refuseMessagesContactMailAndDeactivate() throws Exception {
        // a new account of its own, as the others keep signing in with the seeded ones
        UserApi.register(app, "dee.quit@example.com", "secret1", "Dee", "Quit", "F", keep);
        Wait.until(() -> reply[0] != null);
        String id = new JSONObject(reply[0]).getJSONObject("results").getString("id");
        // The stored user is cleared and then set to the new id, so the settings screen acts only
        // for this account.
        UserPrefs.clear(app);
        UserPrefs.set(app, id);
        AtomicInteger calls = new AtomicInteger();
        // Counts requests in flight on the app's Volley queue: plus one when a request is queued,
        // minus one when it finishes, nothing for other events, so zero means every request so far
        // has finished.
        VolleyQueueHolder.getRequestQueue(app).addRequestEventListener((request, event) -> calls.addAndGet(
                event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1 : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0));
        SettingActivity settings = open(SettingActivity.class);
        CheckBox refuse = settings.findViewById(R.id.cb_setting_message);
        // the server's status (allowed) clears the box, and the box sends it back: answered before the refusal below
        Wait.until(() -> !refuse.isChecked() && calls.get() == 0);

        // Tapping the wrapper turns refusal on: refuse_dm is stored as "0" and the box becomes
        // checked.
        settings.findViewById(R.id.setting_message_wrapper).performClick();
        Wait.until(() -> "0".equals(UserPrefs.get(app, "refuse_dm")));
        assertTrue(refuse.isChecked());
        reply[0] = null;
        // A message from user 1001 to the refusing account must now come back as the reply "error
        // 1032".
        UserApi.sendMessage(app, 1001, Integer.parseInt(id), "Hello", "text", keep);
        Wait.until(() -> reply[0] != null);
        assertEquals("error 1032", reply[0]);

        settings.findViewById(R.id.tv_setting_contact).performClick();
        // Item 0 of the contact dialog must open a mailto link to the about_to address.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals(Uri.parse("mailto:" + app.getString(R.string.about_to)),
                shadowOf(settings).getNextStartedActivity().getData());

        settings.findViewById(R.id.tv_setting_contact).performClick();
        // Item 2, confirmed with the positive button, deactivates the account.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deactivation ends by starting LaunchActivity with the stored user cleared, so
        // UserPrefs.get returns null.
        Wait.until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserPrefs.get(app));
    }
}
