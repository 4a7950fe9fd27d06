package com.taldaro.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.MessageParser;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.media.TextHelper;
import com.taldaro.media.ToastHelper;
import com.taldaro.message.LoungeActivity;
import com.taldaro.profile.activity.ProfileFollowActivity;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;

/**
 * Shared helpers for profile fragments. context is taken in onCreate, so helpers called before
 * then see null.
 */
public abstract class ProfileBaseFragment extends androidx.fragment.app.Fragment {
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    protected String formatString(int strId, int value) {
        return getString(strId, TextHelper.formatCommaValue(value));
    }

    protected int clampCount(int count) {
        // Caps at 999, e.g. 1500 gives 999. Negative values pass through unchanged.
        return (count > 999) ? 999 : count;
    }

    protected boolean isPositiveCount(int val) {
        return val > 0;
    }

    protected boolean isPositiveValue(int val) {
        return val > 0;
    }

    protected void openLounge() {
        startActivity(new Intent(context, LoungeActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
    }

    protected void openFollowActivity(String userId, boolean isMyProfile, boolean isFollowingUser) {
        // When offline, only a network toast appears and no screen opens.
        if (!NetworkUtils.isConnected(context)) {
            ToastHelper.networkError(context);
            return;
        }
        Intent intent = new Intent(context, ProfileFollowActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("is_my_profile", isMyProfile);
        intent.putExtra("is_following_user", isFollowingUser);
        // The result returns to onActivityResult under request code 8000.
        startActivityForResult(intent, ProfileConstants.REQ_FOLLOW);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
    }

    protected abstract void setUnreadCount(int messageCount);

    protected void loadUnreadCount(String userId) {
        if (!NetworkUtils.isConnected(context)) {
            ToastHelper.networkError(context);
            return;
        }

        UserApi.requestUnReadMessageCount(context, userId, new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty success response leaves the unread count as it was.
                if (TextUtils.isEmpty(response)) return;
                int count = MessageParser.parseUnReadMessageCount(response);
                setUnreadCount(count);
            }

            @Override
            public void onError(int code, String description) {
                // Codes 1011 and 408 both reset the unread count to zero. Any other code goes to
                // the shared handler.
                if (code == 1011) {
                    setUnreadCount(0);
                } else if (code == 408) {
                    setUnreadCount(0);
                } else {
                    ApiRequests.handleRESTError(context, code);
                }
            }
        });
    }

    protected abstract void setFollowingStatus(int status);

    protected void loadFollowingStatus(String userId, String targetId) {
        if (!NetworkUtils.isConnected(context)) {
            ToastHelper.networkError(context);
            return;
        }
        UserApi.requestFollowingStatus(context, userId, targetId, new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty success response leaves the following status unchanged.
                if (TextUtils.isEmpty(response)) return;
                setFollowingStatus(SocialParser.parseFollowingStatus(response));
            }

            @Override
            public void onError(int code, String description) {
                // Code 1011 sets status 0 instead of reporting an error.
                if (code == 1011) {
                    setFollowingStatus(0);
                } else {
                    ApiRequests.handleRESTError(context, code);
                }
            }
        });
    }
}
