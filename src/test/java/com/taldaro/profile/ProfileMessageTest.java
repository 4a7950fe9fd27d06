/*
 * Robolectric test of the send-message menu item on other users' profiles. It sets one fresh user
 * to refuse direct messages through UserApi. The editor then opens two profiles: the item should
 * be visible for an accepting user and absent for the refusing one. Triggering the item must start
 * ChatRoomActivity with the accepting user's numeric id.
 */
package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.api.UserApi;
import com.taldaro.message.ChatRoomActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A direct message from another user's profile opens the chat room with that user; one who refuses offers none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileMessageTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void sendMessageOpensTheChatRoom() {
        String other = Backend.newUser();
        String refusing = Backend.newUser();
        // the second user refuses direct messages (the app's 0: refused; a new user takes them)
        String[] mode = new String[1];
        // The reply fills mode[0] on arrival, as ProfileRun.user relies on. The wait below
        // therefore holds until the server has answered, before any profile is opened.
        UserApi.requestMessageRefuse(RuntimeEnvironment.getApplication(), refusing, "0", Backend.reply(mode));
        Wait.until(() -> mode[0] != null);
        Backend.signIn(ProfileRun.EDITOR);
        ProfileActivity refuser = Screens.open(ProfileActivity.class, new Intent().putExtra("profile_user", ProfileRun.user(refusing)));
        Intent intent = new Intent().putExtra("profile_user", ProfileRun.user(other));
        ProfileActivity profile = Screens.open(ProfileActivity.class, intent);
        Menu menu = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();
        // The menu item is only added once the profile loads, so the test waits until it exists
        // and is visible.
        Wait.until(() -> menu.findItem(R.id.menu_someone_profile_send_message) != null
                && menu.findItem(R.id.menu_someone_profile_send_message).isVisible());
        // For the refusing user the item is missing from the menu altogether, not merely hidden.
        assertNull(((Toolbar) refuser.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_someone_profile_send_message));
        // This runs the item's action the way a tap on the toolbar would.
        menu.performIdentifierAction(R.id.menu_someone_profile_send_message, 0);
        Wait.until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        // The extra is an int, so the string uid is parsed for the comparison. The default 0 is
        // what a missing extra would give.
        assertEquals(Integer.parseInt(other), chat.getIntExtra("to_user_id", 0));
    }
}
