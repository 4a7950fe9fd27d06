/*
 * Opens a user's tag list, or their posts, comments and bookmarks screen, passing ids and counts
 * as Intent extras keyed by ProfileConstants. onCreate stores the hosting activity as the context
 * that both open methods use, so they must not be called before it runs. Offline, each method
 * shows a toast and opens nothing; otherwise each applies the same slide transition that
 * ProfileHelper uses.
 */
package com.taldaro.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taldaro.profile.activity.ProfileMyMingleActivity;
import com.taldaro.profile.activity.ProfileMyTagActivity;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;

public abstract class ProfileNavFragment extends Fragment {
    private Context context;

    protected void openMyTags(String userId, boolean isMyProfile, int userCount) {
        if(NetworkUtils.isConnected(context)) {
            Intent intent = new Intent(context, ProfileMyTagActivity.class);
            intent.putExtra(ProfileConstants.PARAM_USER_ID, userId);
            intent.putExtra(ProfileConstants.PARAM_IS_MY_PROFILE, isMyProfile);
            // userCount is sent as the tag count.
            intent.putExtra(ProfileConstants.PARAM_TAG_COUNT, userCount);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    protected boolean isPositive(int count) {
        // Zero and negative counts give false.
        return count > 0;
    }

    protected void openMyMingle(String userId, String name, int postCount, int commentCount, int bookmarkCount) {
        if(NetworkUtils.isConnected(context)) {
            Intent intent = new Intent(context, ProfileMyMingleActivity.class);
            intent.putExtra(ProfileConstants.PARAM_USER_ID, userId);
            // name is sent as the screen title.
            intent.putExtra(ProfileConstants.PARAM_TITLE, name);
            intent.putExtra(ProfileConstants.PARAM_POST_COUNT, postCount);
            intent.putExtra(ProfileConstants.PARAM_COMMENT_COUNT, commentCount);
            intent.putExtra(ProfileConstants.PARAM_BOOKMARK_COUNT, bookmarkCount);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void onTagCountChanged(int tagCount);
}
