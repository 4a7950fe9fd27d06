/*
 * Robolectric tests of following users. In the first, the seeded editor follows a fresh user and
 * opens that user's follower list. In the second, a fresh user follows the editor and then
 * unfollows from their own following list. Each change is checked both on screen and on the server
 * through ProfileRun.user. Using fresh users keeps the counts from depending on other tests.
 */
package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.profile.activity.ProfileFollowActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Following and unfollowing another user, and the lists of followers and of followed users. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileFollowTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void followAUserAndSeeTheFollowerList() {
        String other = Backend.newUser();
        Backend.signIn(ProfileRun.EDITOR);
        // A profile_user extra opens another user's profile; an empty intent, as used later, opens
        // one's own.
        Intent intent = new Intent().putExtra("profile_user", ProfileRun.user(other));
        ProfileActivity profile = Screens.open(ProfileActivity.class, intent);
        View follow = profile.findViewById(R.id.tv_profile_follow);
        // The follow button only becomes visible once the profile has loaded.
        Wait.until(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // A fresh user starts with no followers, so the text reads "1 follower" after exactly one
        // follow.
        Wait.until(() -> "1 follower".equals(ProfileRun.text(profile, R.id.tv_profile_follower_count)));
        assertEquals(1, ProfileRun.user(other).follower_user_count);

        profile.findViewById(R.id.tv_profile_follower_count).performClick();
        Intent list = shadowOf(profile).getNextStartedActivity();
        ProfileFollowActivity followers = Screens.open(ProfileFollowActivity.class, list);
        RecyclerView users = followers.findViewById(R.id.follow_view);
        // The follower list loads asynchronously, so the test waits on the adapter's item count.
        Wait.until(() -> users.getAdapter().getItemCount() == 1);
    }

    @Test
    public void unfollowFromTheFollowingList() {
        String me = Backend.newUser();
        Backend.signIn(me);
        Intent intent = new Intent().putExtra("profile_user", ProfileRun.user(ProfileRun.EDITOR));
        ProfileActivity editor = Screens.open(ProfileActivity.class, intent);
        View follow = editor.findViewById(R.id.tv_profile_follow);
        Wait.until(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // A selected button marks a follow, and waiting for it means the follow has landed before
        // these screens are closed.
        Wait.until(follow::isSelected);
        // The editor's profile is closed so the next screen opened is one's own profile.
        Screens.closeAll();

        ProfileActivity mine = Screens.open(ProfileActivity.class, new Intent());
        Wait.until(() -> "1 following".equals(ProfileRun.text(mine, R.id.tv_profile_following_count)));
        mine.findViewById(R.id.tv_profile_following_count).performClick();
        Intent list = shadowOf(mine).getNextStartedActivity();
        ProfileFollowActivity following = Screens.open(ProfileFollowActivity.class, list);
        RecyclerView users = following.findViewById(R.id.follow_view);
        // Laid-out children are counted here instead of adapter items, because the row's button
        // view is needed next.
        Wait.until(() -> users.getChildCount() == 1);
        View button = users.getChildAt(0).findViewById(R.id.tv_profile_follow);
        assertTrue(button.isSelected());
        button.performClick();
        // The row is looked up again on every check, since the list may rebind it after the
        // unfollow.
        Wait.until(() -> !users.getChildAt(0).findViewById(R.id.tv_profile_follow).isSelected());
        assertEquals(0, ProfileRun.user(me).following_user_count);
    }
}
