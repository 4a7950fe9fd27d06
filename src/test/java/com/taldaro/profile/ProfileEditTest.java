/*
 * Robolectric test of editing one's profile from ProfileActivity's menu. It opens the edit screen
 * and checks the row shown in the lives-in location search popup. It then sets a bio and submits.
 * The bio is confirmed twice: once on the server through ProfileRun.user, and once in the profile
 * header after the edit result is handed back.
 */
package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.profile.activity.ProfileEditActivity;
import com.taldaro.profile.activity.ProfileLocationActivity;
import com.taldaro.profile.lib.LocationSearchPopup;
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
        // A non-empty name means the profile has loaded before its menu is used.
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);
        shadowOf(profile).clickMenuItem(R.id.menu_profile_edit);
        // This intent is kept because the same one routes the edit result back to the profile at
        // the end.
        Intent open = shadowOf(profile).getNextStartedActivity();
        ProfileEditActivity edit = Screens.open(ProfileEditActivity.class, open);
        // lives in: the suggestions for what is typed show each city's address
        edit.findViewById(R.id.edit_profile_edit_lives_in).performClick();
        ProfileLocationActivity livesIn = Screens.open(ProfileLocationActivity.class, shadowOf(edit).getNextStartedActivity());
        ((EditText) livesIn.findViewById(R.id.edit_profile_location_search)).setText("Seo");
        // The popup only appears after the typed text has been searched, so the test waits for a
        // LocationSearchPopup.
        Wait.until(() -> shadowOf(livesIn.getApplication()).getLatestPopupWindow() instanceof LocationSearchPopup);
        ListView rows = (ListView) shadowOf(livesIn.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's list is never attached to a window. Measuring and laying it out by hand
        // gives it child rows; without this, getChildAt(0) would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("Seoul, South Korea", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_tag_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_profile_edit_bio)).setText("Slow travel in Peru");
        shadowOf(edit).clickMenuItem(R.id.menu_profile_edit_submit);
        // Submitting saves asynchronously and finishes the edit screen when done, so the server
        // check only follows the wait.
        Wait.until(edit::isFinishing);
        assertEquals("Slow travel in Peru", ProfileRun.user(me).bio);

        ShadowActivity screen = shadowOf(edit);
        // Robolectric does not deliver results by itself. Handing over the edit's result code and
        // intent is what lets the profile show the new bio.
        shadowOf(profile).receiveResult(open, screen.getResultCode(), screen.getResultIntent());
        Wait.until(() -> "Slow travel in Peru".equals(ProfileRun.text(profile, R.id.tv_inform_bio)));
    }
}
