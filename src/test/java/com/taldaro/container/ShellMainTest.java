/*
 * End-to-end Robolectric tests of the main container screen and the screens it leads to, run
 * against the replacement server as the signed-in user 1002. Each screen is opened through Screens
 * so that the @After step can destroy it. Wait.until drives the main looper while server replies
 * arrive on other threads. The tests cover tabs and drawer, settings logout, timeline to chat to
 * lounge after a message from user 1001, push to notification to chat, deep links with the offline
 * banner, and the tutorial bubble.
 */
package com.taldaro.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.api.UserApi;
import com.taldaro.fcm.FcmIntentService;
import com.taldaro.launch.login.LaunchActivity;
import com.taldaro.message.ChatRoomActivity;
import com.taldaro.message.LoungeActivity;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.setting.SettingActivity;
import com.taldaro.timeline.TimelineActivity;
import com.taldaro.travalloon.R;
import com.taldaro.tutorial.TutorialPopup;
import com.taldaro.tutorial.TutorialPrefs;
import com.taldaro.user.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellMainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signed in as the seeded traveller. */
    @Before
    public void setUp() {
        // The name is stored too, because the drawer and settings screens show it.
        Backend.signIn("1002", "Tom Walker");
    }

    /** The screens close, so a later test's events (the app-wide bus) reach none of them. */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    private static Intent next(Activity activity) {
        // This takes the intent off the queue, so each call returns the next one. Wait conditions
        // use peekNextStartedActivity instead, because they must only look.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView laidOut(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        list.measure(0, 0);
        // A ListView creates row views only when laid out: measure(0, 0) passes unspecified specs,
        // and the 480x1600 layout lets getChildAt return rows.
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The editor writes to the traveller, as another device would. */
    private void editorWrites(String message) {
        String[] sent = new String[1];
        UserApi.sendMessage(app, 1001, 1002, message, "text", Backend.reply(sent));
        // The callback stores either the body or "error CODE", so the wait also ends if the send
        // fails.
        Wait.until(() -> sent[0] != null);
    }

    @Test
    public void mainScreenDrawerAndTabs() throws Exception {
        // The screen is built with a null intent, as a plain launch would give.
        ContainerActivity main = Screens.open(ContainerActivity.class, null);
        // Fragments are added asynchronously, so the test waits before reading one.
        Wait.until(() -> FragmentNavigator.getFragment(main, NavParams.READ) != null);
        assertEquals("Tom Walker", ((TextView) main.findViewById(R.id.tv_nav_user_name)).getText().toString());
        assertEquals("com.taldaro.read.ReadFragment", FragmentNavigator.getFragment(main, NavParams.READ).getClass().getName());

        // The four arrays are parallel: entry i holds a tab's button, its fragment class under
        // com.taldaro, its nav index and its title string.
        int[] tabs = {R.id.rbtn_ask, R.id.rbtn_dashboard, R.id.rbtn_watch, R.id.rbtn_read};
        String[] fragments = {"mingle.MingleFragment", "dashboard.DashboardFragment", "watch.WatchHomeFragment", "read.ReadFragment"};
        int[] indexes = {NavParams.MINGLE, NavParams.DASHBOARD, NavParams.WATCH, NavParams.READ};
        int[] titles = {R.string.navigation_mingle, R.string.navigation_dashboard, R.string.navigation_watch, R.string.navigation_read};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).setChecked(true);
            // The index is copied into a local so the lambda can capture it.
            int index = indexes[i];
            Wait.until(() -> FragmentNavigator.getFragment(main, index) != null);
            assertEquals("com.taldaro." + fragments[i], FragmentNavigator.getFragment(main, indexes[i]).getClass().getName());
            assertTrue(main.getTitle().toString().startsWith(main.getString(titles[i]))); // the toolbar names the tab
        }

        main.findViewById(R.id.iv_nav_timeline).performClick();
        // next consumes the timeline intent, so the following check sees the settings intent.
        assertEquals(TimelineActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.iv_nav_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void settingsThenLogout() throws Exception {
        SettingActivity settings = Screens.open(SettingActivity.class, null);
        TextView account = settings.findViewById(R.id.tv_setting_account);
        assertEquals("Tom Walker", account.getText().toString());
        // the server allows messages: the refuse box is cleared
        Wait.until(() -> !((CheckBox) settings.findViewById(R.id.cb_setting_message)).isChecked());

        account.performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The account dialog offers exactly two options, and item 1, the second, leads to the
        // confirmation.
        assertEquals(2, options.getListView().getCount());
        shadowOf(options.getListView()).performItemClick(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logging out waits on the server reply before the launch screen starts.
        Wait.until(() -> shadowOf(settings).peekNextStartedActivity() != null);

        assertEquals(LaunchActivity.class.getName(), next(settings).getComponent().getClassName());
        // After logout the current user is gone, but the id is kept under before_user_id.
        assertNull(UserPrefs.get(app));
        assertEquals("1002", UserPrefs.get(app, "before_user_id"));
    }

    @Test
    public void timelineOpensTheMessageThenReplies() throws Exception {
        // The message exists before the timeline opens, so its first load includes it.
        editorWrites("Hello Tom");
        TimelineActivity timeline = Screens.open(TimelineActivity.class, null);
        Wait.until(() -> ((ListView) timeline.findViewById(R.id.timeline_list)).getCount() > 0);
        ListView notes = laidOut(timeline, R.id.timeline_list);
        // The row text formats the sender's first name into the direct-message string.
        assertEquals(app.getString(R.string.notification_direct_message, "Mina"),
                text(notes.getChildAt(0), R.id.tv_alarm_list_item_contents));
        String justNow = app.getString(R.string.time_set_just_now); // the server's time read, not 1970.01.01
        assertEquals(justNow, text(notes.getChildAt(0), R.id.tv_alarm_list_item_time));
        shadowOf(notes).performItemClick(0);
        // The row click only records the chat intent, and the room is opened from it next.
        Intent chat = next(timeline);
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());

        ChatRoomActivity room = Screens.open(ChatRoomActivity.class, chat);
        Wait.until(() -> ((ListView) room.findViewById(R.id.chat_list)).getCount() > 0);
        ((EditText) room.findViewById(R.id.edit_chat_message)).setText("Hi Mina");
        room.findViewById(R.id.btn_chat_send).performClick();
        // A second row means the reply was appended after the editor's message.
        Wait.until(() -> ((ListView) room.findViewById(R.id.chat_list)).getCount() > 1);
        ListView messages = laidOut(room, R.id.chat_list);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("Hi Mina", text(messages.getChildAt(1), R.id.tv_chat_contents));
        assertEquals(justNow, text(messages.getChildAt(1), R.id.tv_chat_time));

        LoungeActivity lounge = Screens.open(LoungeActivity.class, null);
        Wait.until(() -> ((ListView) lounge.findViewById(R.id.lounge_list)).getCount() > 0);
        ListView threads = laidOut(lounge, R.id.lounge_list);
        // The lounge lists the thread under the editor's full name, with the reply as its last
        // message.
        assertEquals("Mina Editor", text(threads.getChildAt(0), R.id.tv_lounge_name));
        assertEquals("Hi Mina", text(threads.getChildAt(0), R.id.tv_lounge_last_message));
    }

    @Test
    public void pushBecomesANotificationThatOpensItsTarget() throws Exception {
        Bundle data = new Bundle();
        data.putString("key", "NOTIFICATION_DIRECT_MESSAGE");
        // args holds numbers and then name parts, and the sender's name is used in the
        // notification text.
        data.putString("args", "[[5, 1001], [\"Mina\", \"Editor\"]]");
        data.putString("activity", "DM_VIEW");
        data.putString("notification_id", "n-1");
        // group_id becomes the notification's id, which is why it is looked up as 7.
        data.putString("group_id", "7");
        Robolectric.buildService(FcmIntentService.class,
                new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(data)).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(manager).getNotification(7) != null);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals(app.getString(R.string.notification_direct_message, "Mina"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // The intent saved inside the PendingIntent is what a tap on the notification would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ContainerActivity main = Screens.open(ContainerActivity.class, tap);
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent target = next(main);
        assertEquals(ChatRoomActivity.class.getName(), target.getComponent().getClassName());
        // For "[[5, 1001], …" the character at index 2 is '5', and minus '0' gives the number 5.
        assertEquals(5, Screens.open(ChatRoomActivity.class, target).getIntent().getStringExtra("arguments").charAt(2) - '0');
    }

    @Test
    public void linksOpenTheirScreensAndTheBannerTellsOffline() throws Exception {
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.travel-videos.example/#mingle/5"));
        // The manifest's intent filter routes the site URL to the container screen.
        assertEquals(ContainerActivity.class.getName(), app.getPackageManager().resolveActivity(site, 0).activityInfo.name);
        ContainerActivity main = Screens.open(ContainerActivity.class, site);
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent post = next(main);
        assertEquals(MingleDetailActivity.class.getName(), post.getComponent().getClassName());
        // The post id comes from the URL fragment, so "#mingle/5" gives 5.
        assertEquals(5, post.getIntExtra("post_id", 0));

        // a Kakao link while the main screen is open on Read (singleTask: a new intent)
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaotravalloon://kakaolink?bid=b7&categoryId=3")));
        // Each step is checked in turn because the fragment and its arguments start out null.
        Wait.until(() -> FragmentNavigator.getFragment(main, NavParams.READ) != null
                && FragmentNavigator.getFragment(main, NavParams.READ).getArguments() != null
                && FragmentNavigator.getFragment(main, NavParams.READ).getArguments().getString("bid") != null);
        assertEquals("b7", FragmentNavigator.getFragment(main, NavParams.READ).getArguments().getString("bid"));

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, the connectivity broadcast makes the screen show its offline
        // banner.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Wait.until(() -> main.findViewById(R.id.network_required).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.network_required).getVisibility());
    }

    @Test
    public void tutorialBubbleStaysClosedOnceClosed() throws Exception {
        // Clearing the prefs keeps an earlier close from hiding the bubble.
        TutorialPrefs.clear(app);
        ContainerActivity main = Screens.open(ContainerActivity.class, null);
        ((RadioButton) main.findViewById(R.id.rbtn_ask)).setChecked(true);
        // the bubble shows 300 ms after the tab (the wait moves the clock on)
        Wait.until(() -> shadowOf(app).getLatestPopupWindow() instanceof TutorialPopup);
        PopupWindow bubble = shadowOf(app).getLatestPopupWindow();
        assertTrue(bubble instanceof TutorialPopup && bubble.isShowing());
        assertEquals(app.getString(R.string.ask_tutorial_message),
                text(bubble.getContentView(), R.id.tv_tutorial_message));
        bubble.getContentView().findViewById(R.id.iv_tutorial_close).performClick();
        assertFalse(bubble.isShowing());
        // Closing records false for the ask popup, which keeps it from showing again.
        assertFalse(TutorialPrefs.get(app, TutorialPrefs.ASK_REGISTER_POPUP));
    }
}
