package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.message.ChatRoomActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A direct message from another user's profile opens the chat room with that user. */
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
        // the other user takes direct messages (the app's 0: not refused)
        String[] mode = new String[1];
        UserApi.requestMessageRefuse(RuntimeEnvironment.getApplication(), other, "0", new ApiRequests.ResponseCallback2() {
            @Override
            public void onSuccess(String body) {
                mode[0] = body;
            }

            @Override
            public void onError(int code, String message) {
                mode[0] = "";
            }
        });
        Wait.until(() -> mode[0] != null);
        Backend.signIn(ProfileRun.EDITOR);
        Intent intent = new Intent().putExtra("profile_user", ProfileRun.user(other));
        ProfileActivity profile = Screens.open(ProfileActivity.class, intent);
        shadowOf(profile).clickMenuItem(R.id.menu_someone_profile_send_message);
        Wait.until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Integer.parseInt(other), chat.getIntExtra("to_user_id", 0));
    }
}
