package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taldaro.TraceApplication;
import com.taldaro.travalloon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One's own profile: header, follow counts, info, statistics and visited places from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileScreenTest {

    @Test
    public void ownProfileShowsEveryPart() {
        ProfileRun.signIn(ProfileRun.EDITOR);
        ProfileActivity profile = ProfileRun.open(ProfileActivity.class, new Intent());
        ProfileRun.await(() -> ProfileRun.text(profile, R.id.tv_profile_havebeen_level).length() > 0);
        assertEquals("Mina Editor", ProfileRun.text(profile, R.id.tv_inform_name));
        assertEquals("Travel editor", ProfileRun.text(profile, R.id.tv_inform_bio));
        assertEquals("500", ProfileRun.text(profile, R.id.tv_inform_mileage));
        assertEquals("1 follower", ProfileRun.text(profile, R.id.tv_profile_follower_count));
        assertEquals("Explorer", ProfileRun.text(profile, R.id.tv_profile_havebeen_level));
        assertTrue(ProfileRun.text(profile, R.id.tv_profile_havebeen_inform).startsWith("3 cities in"));
    }
}
