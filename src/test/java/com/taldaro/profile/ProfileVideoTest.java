/*
 * Drives the profile screen end to end: it creates and signs in a new user, bookmarks one video
 * through UserApi, then opens the profile and taps its video statistic. The video activity is then
 * built from the intent Robolectric recorded for that tap. The test passes once that activity's
 * list holds exactly one item. Screens.closeAll runs after each test so activities opened here do
 * not remain for the next one.
 */
package com.taldaro.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.profile.activity.ProfileMyVideoActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** "My videos" from the profile's statistics: the videos the user has kept. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileVideoTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void aKeptVideoIsListed() {
        String me = Backend.newUser();
        Backend.signIn(me);
        // One-slot array so the reply callback can publish the answer from inside a lambda; the
        // wait below treats a non-null slot as the bookmark call having answered.
        String[] kept = new String[1];
        UserApi.request(RuntimeEnvironment.getApplication(), 1, ApiUrls.Endpoints.VideoEndpoints.bookmark(me, 203),
                Backend.reply(kept));
        Wait.until(() -> kept[0] != null);

        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);
        profile.findViewById(R.id.profile_statistic_video).performClick();
        ProfileMyVideoActivity videos = Screens.open(ProfileMyVideoActivity.class,
                shadowOf(profile).getNextStartedActivity());
        RecyclerView list = videos.findViewById(R.id.profile_my_video_list);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
    }
}
