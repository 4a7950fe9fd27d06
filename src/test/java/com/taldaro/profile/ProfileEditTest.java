package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.profile.activity.ProfileEditActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Editing one's profile from the profile's menu: the server keeps it and the header shows it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileEditTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void anEditedBioIsSavedAndShown() {
        String me = Backend.newUser();
        Backend.signIn(me);
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);
        shadowOf(profile).clickMenuItem(R.id.menu_profile_edit);
        Intent open = shadowOf(profile).getNextStartedActivity();
        ProfileEditActivity edit = Screens.open(ProfileEditActivity.class, open);
        ((EditText) edit.findViewById(R.id.edit_profile_edit_bio)).setText("Slow travel in Peru");
        shadowOf(edit).clickMenuItem(R.id.menu_profile_edit_submit);
        Wait.until(edit::isFinishing);
        assertEquals("Slow travel in Peru", ProfileRun.user(me).bio);

        ShadowActivity screen = shadowOf(edit);
        shadowOf(profile).receiveResult(open, screen.getResultCode(), screen.getResultIntent());
        Wait.until(() -> "Slow travel in Peru".equals(ProfileRun.text(profile, R.id.tv_inform_bio)));
    }
}
