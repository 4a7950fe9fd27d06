/*
 * Robolectric tests of ProfileMyMingleActivity, opened from the profile's mingle statistic. One
 * test waits until the editor's post list holds at least two items. The other opens a commented
 * post from the comment tab, bookmarks it through UserApi, reopens the screen and expects that
 * post's title first on the bookmark tab. The tab helper finds the pager page for a tab index by
 * its fragment arguments, and waits until that page's list has laid-out rows.
 */
package com.taldaro.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.TraceApplication;
import com.taldaro.api.UserApi;
import com.taldaro.profile.activity.ProfileMingleFragment;
import com.taldaro.profile.activity.ProfileMyMingleActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A user's mingle posts, comments and bookmarks, opened from the profile's statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileMingleTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void theEditorsPostsOpenFromTheProfile() {
        Backend.signIn(ProfileRun.EDITOR);
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);
        profile.findViewById(R.id.profile_statistic_mingle).performClick();
        ProfileMyMingleActivity mingle = Screens.open(ProfileMyMingleActivity.class,
                shadowOf(profile).getNextStartedActivity());
        // The list and its adapter may not exist yet when the screen opens, so both are checked
        // for null inside the wait.
        Wait.until(() -> {
            RecyclerView posts = mingle.findViewById(R.id.profile_mingle_list);
            return posts != null && posts.getAdapter() != null && posts.getAdapter().getItemCount() >= 2;
        });
    }

    /** The list of the pager's page for the given tab, once the page is made. */
    private static RecyclerView tab(ProfileMyMingleActivity mingle, int index) {
        // A one-element array carries the list found inside the lambda back out of it.
        RecyclerView[] list = new RecyclerView[1];
        Wait.until(() -> {
            for (Fragment f : mingle.getSupportFragmentManager().getFragments()) {
                // Only pages whose views have been made are searched. A page's tab comes from its
                // my_mingle_tab_index argument, with 1 for comments and 2 for bookmarks as the
                // test uses them.
                if (f instanceof ProfileMingleFragment && f.getView() != null
                        && f.getArguments().getInt("my_mingle_tab_index") == index) {
                    list[0] = f.getView().findViewById(R.id.profile_mingle_list);
                }
            }
            // The helper waits for laid-out children, not just the view, so callers can click or
            // read row 0 directly.
            return list[0] != null && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    @Test
    public void theEditorsCommentsAndBookmarks() {
        Backend.signIn(ProfileRun.EDITOR);
        ProfileActivity profile = Screens.open(ProfileActivity.class, new Intent());
        Wait.until(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);
        profile.findViewById(R.id.profile_statistic_mingle).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ProfileMyMingleActivity mingle = Screens.open(ProfileMyMingleActivity.class, intent);
        // Selecting the tab first makes the pager build page 1, which tab() then finds.
        mingle.findViewById(R.id.profile_mingle_tab_comment).performClick();
        tab(mingle, 1).getChildAt(0).performClick();
        // Tapping the row starts the post screen. The post_id in that intent is the commented
        // question that gets bookmarked.
        int question = shadowOf(mingle).getNextStartedActivity().getIntExtra("post_id", 0);
        String[] saved = new String[1];
        UserApi.requestBookMarkQuestion(RuntimeEnvironment.getApplication(), 1, question, ProfileRun.EDITOR,
                Backend.reply(saved));
        Wait.until(() -> saved[0] != null);

        // A new screen opened from the same intent loads the bookmark list fresh, after the
        // bookmark exists.
        ProfileMyMingleActivity again = Screens.open(ProfileMyMingleActivity.class, intent);
        again.findViewById(R.id.profile_mingle_tab_bookmark).performClick();
        TextView title = tab(again, 2).getChildAt(0).findViewById(R.id.tv_card_title);
        assertEquals("Paris museum pass worth it?", title.getText().toString());
    }
}
