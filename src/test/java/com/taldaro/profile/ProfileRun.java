package com.taldaro.profile;

import android.app.Activity;
import android.widget.TextView;

import com.taldaro.Backend;
import com.taldaro.Wait;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;

import org.robolectric.RuntimeEnvironment;

/** Profile tests: the seeded users, a text on screen, and the user as the server has it. */
final class ProfileRun {
    /** Seeded users: the editor (Seoul, 3 visited cities) and a traveller who follows the editor. */
    static final String EDITOR = "1001";
    static final String TRAVELLER = "1002";

    private ProfileRun() {
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user as the server has it now, through the app's own call. */
    static UserProfile user(String uid) {
        final String[] body = new String[1];
        UserApi.requestUserInform(RuntimeEnvironment.getApplication(), UserApi.getUserInformURL(uid),
                Backend.reply(body));
        Wait.until(() -> body[0] != null);
        return SocialParser.parseUser(body[0]);
    }
}
