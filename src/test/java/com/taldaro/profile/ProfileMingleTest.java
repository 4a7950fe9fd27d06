package com.taldaro.profile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.TraceApplication;
import com.taldaro.profile.activity.ProfileMyMingleActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A user's mingle posts, opened from the profile's statistics. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TraceApplication.class)
public class ProfileMingleTest {

    @After
    public void close() {
        ProfileRun.closeAll();
    }

    @Test
    public void theEditorsPostsOpenFromTheProfile() {
        ProfileRun.signIn(ProfileRun.EDITOR);
        ProfileActivity profile = ProfileRun.open(ProfileActivity.class, new Intent());
        ProfileRun.await(() -> ProfileRun.text(profile, R.id.tv_inform_name).length() > 0);
        profile.findViewById(R.id.profile_statistic_mingle).performClick();
        ProfileMyMingleActivity mingle = ProfileRun.open(ProfileMyMingleActivity.class,
                shadowOf(profile).getNextStartedActivity());
        ProfileRun.await(() -> {
            RecyclerView posts = mingle.findViewById(R.id.profile_mingle_list);
            return posts != null && posts.getAdapter() != null && posts.getAdapter().getItemCount() >= 2;
        });
    }
}
