/*
 * Robolectric tests of one's own ProfileActivity. The first checks the seeded editor's name, bio,
 * mileage, follower count, visited-places level and city summary. The second saves location,
 * hometown, language and website for a fresh user through UserApi. It then checks how the profile
 * shows these fields and that the mileage info dialog lists three rules.
 */
package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** One's own profile: header, follow counts, info (with the mileage dialog), statistics and visited places. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileScreenTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void ownProfileShowsEveryPart() {
        Backend.signIn(ProfileRun.EDITOR);
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        // The test waits for the visited-places level before reading any field.
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_profile_havebeen_level).length() > 0);
        assertEquals("Mina Editor", ProfileRun.text(profile, R.id.tv_inform_name));
        assertEquals("Travel editor", ProfileRun.text(profile, R.id.tv_inform_bio));
        assertEquals("500", ProfileRun.text(profile, R.id.tv_inform_mileage));
        // The editor's one follower is the seeded traveller.
        assertEquals("1 follower", ProfileRun.text(profile, R.id.tv_profile_follower_count));
        assertEquals("Explorer", ProfileRun.text(profile, R.id.tv_profile_havebeen_level));
        assertTrue(ProfileRun.text(profile, R.id.tv_profile_havebeen_inform).startsWith("3 cities in"));
    }

    @Test
    public void infoAndTheMileageDialog() {
        String me = Backend.newUser();
        Backend.signIn(me);
        // The server's copy is fetched first, so the update sends the user's other fields back as
        // they are.
        UserProfile user = ProfileRun.user(me);
        // Location is stored as latitude,longitude, and the screen shows a city name: these
        // coordinates must read Paris below.
        user.location = "48.8566,2.3522";
        // Hometown is stored as a country code and shown as the country name, FR as France.
        // Language is shown as stored.
        user.hometown = "FR";
        user.language = "fr";
        user.website = "https://ana.example";
        String[] saved = new String[1];
        UserApi.changeUserInform(RuntimeEnvironment.getApplication(), me, user, Backend.reply(saved));
        // The wait makes sure the server has saved the fields before the profile loads them.
        Wait.until(() -> saved[0] != null);
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_inform_lives_in).length() > 0);
        assertEquals("Paris", ProfileRun.text(profile, R.id.tv_inform_lives_in));
        assertEquals("France", ProfileRun.text(profile, R.id.tv_inform_hometown));
        assertEquals("fr", ProfileRun.text(profile, R.id.tv_inform_language));
        assertEquals("https://ana.example", ProfileRun.text(profile, R.id.tv_inform_website));
        // A fresh user has no mileage, so the text reads "0".
        assertEquals("0", ProfileRun.text(profile, R.id.tv_inform_mileage));
        profile.findViewById(R.id.iv_mileage_info).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.mileage_info_list) != null);
        RecyclerView rules = ShadowDialog.getLatestDialog().findViewById(R.id.mileage_info_list);
        // The rules list in the mileage dialog holds exactly three items.
        assertEquals(3, rules.getAdapter().getItemCount());
    }
}
