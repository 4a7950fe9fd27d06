package com.taldaro.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile3;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Profile tests: the replacement server, the signed-in user, and the screens a test opened. */
final class ProfileRun {
    /** Seeded users: the editor (Seoul, 3 visited cities) and a traveller who follows the editor. */
    static final String EDITOR = "1001";
    static final String TRAVELLER = "1002";
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private ProfileRun() {
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys the screens a test opened, so that they leave the app-wide event bus. */
    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The user as the server has it now, through the app's own call. */
    static UserProfile3 user(String uid) {
        final String[] body = new String[1];
        UserApi.requestUserInform(RuntimeEnvironment.getApplication(), UserApi.getUserInformURL(uid),
                Backend.reply(body));
        Wait.until(() -> body[0] != null);
        return SocialParser.parseUser(body[0]);
    }
}
