/*
 * Robolectric test of followed tags from one's own profile. It opens the tag list from the
 * profile's statistic and adds "paris" through TagFollowingAddActivity, handing its result back.
 * It then deletes the tag through the row's confirmation dialog. After each change it checks the
 * list's adapter count and following_tag_count on the server; a fresh user makes both start at
 * zero.
 */
package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.profile.activity.ProfileMyTagActivity;
import com.taldaro.profile.lib.TagFollowingAddActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Followed tags from one's own profile: the list, adding one through the add screen, deleting it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileTagTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void addThenDeleteAFollowedTag() {
        String me = Backend.newUser();
        Backend.signIn(me);
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);
        profile.findViewById(R.id.profile_statistic_tag).performClick();
        ProfileMyTagActivity tags = Screens.open(ProfileMyTagActivity.class,
                shadowOf(profile).getNextStartedActivity());
        RecyclerView list = tags.findViewById(R.id.tag_follow_list);

        shadowOf(tags).clickMenuItem(R.id.menu_add_tag_follow);
        // This intent is kept so the add screen's result can be routed back to the tag list.
        Intent addIntent = shadowOf(tags).getNextStartedActivity();
        TagFollowingAddActivity add = Screens.open(TagFollowingAddActivity.class, addIntent);
        EditText input = add.findViewById(R.id.edit_add_tag);
        input.setText("paris");
        // The done action is sent the way the keyboard would send it, before the submit icon is
        // tapped.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        add.findViewById(R.id.iv_tag_submit).performClick();
        // The add screen's result has to be handed back by hand; only then does the tag list gain
        // the new tag.
        shadowOf(tags).receiveResult(addIntent, Activity.RESULT_OK,
                shadowOf(add).getResultIntent());
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, ProfileRun.user(me).following_tag_count);

        // The list is laid out by hand so that row 0 exists as a child to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        // Pending main-thread work is run so the confirmation dialog is showing before its button
        // is read.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is pressed, the tag leaves the list, and the server count
        // drops back to zero.
        Wait.until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, ProfileRun.user(me).following_tag_count);
    }
}
