/*
 * Shows the follower and following counts for the current profile and a follow button that
 * switches state. It receives the profile through ProfileInfo on the event bus and live count
 * updates through FollowInfo. On resume it asks for the unread count on the user's own profile, or
 * for the follow status on someone else's; the results come back in setUnreadCount and
 * setFollowingStatus. Taps on the follow button are debounced through UserFollowHandler, so only
 * the last tap within 600 ms is sent.
 */
package com.taldaro.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldaro.m.model.ProfileHolders.FollowInfo;
import com.taldaro.m.model.ProfileHolders.ProfileInfo;
import com.taldaro.media.InputValidator;
import com.taldaro.media.TextHelper;
import com.taldaro.model.UserProfile;
import com.taldaro.event.EventBus;
import com.taldaro.profile.lib.UserFollowHandler;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;

import com.squareup.otto.Subscribe;

public class ProfileFollowFragment extends ProfileBaseFragment implements View.OnClickListener {

    private TextView followButton;
    private TextView followingCountView;
    private TextView followerCountView;
    /**
     * Set in onViewCreated from getActivity(), and used for resources and the handler.
     */
    private Context context;
    /**
     * Null until the first ProfileInfo arrives while the fragment is resumed.
     */
    private UserProfile profileUser;
    private UserFollowHandler followHandler;
    private boolean isPaused = false;
    private boolean isMyProfile = false;

    /**
     * isFollowingUser is the button's selected state, and it decides which action code is sent.
     */
    private void onFollowClicked(boolean isFollowingUser) {
        if (!InputValidator.isBrowsingUser(context)) {
            // Any follow message still pending is dropped first. For example, taps at 0 ms and 300
            // ms send just one message, at 900 ms, carrying the second tap's state.
            followHandler.removeMessages(UserFollowHandler.MSG_USER_FOLLOW);
            if (isFollowingUser) {
                // arg1 is 3 when the button is currently selected and 1 otherwise; arg2 is
                // profileUser.id parsed as an int, so it must be numeric.
                followHandler.sendMessageDelayed(
                        followHandler.obtainMessage(
                                UserFollowHandler.MSG_USER_FOLLOW,
                                3, Integer.parseInt(profileUser.id)), 600);
            } else {
                followHandler.sendMessageDelayed(
                        followHandler.obtainMessage(
                                UserFollowHandler.MSG_USER_FOLLOW,
                                1, Integer.parseInt(profileUser.id)), 600);
            }
        } else {
            // A browsing user cannot follow, so the launch screen is started instead.
            LaunchStarter.start(context);
        }
    }

    private void setFollowerCount(int count) {
        // Guarded by isAdded because the count can arrive from the bus after the fragment has left
        // its activity.
        if (isAdded()) {
            followerCountView.setText(Html.fromHtml(context.getResources()
                    .getQuantityString(R.plurals.profile_follow_follower_count,
                            count, TextHelper.formatCommaValue(count))));

            // The follower list opens only for a positive count; otherwise the click listener is
            // removed.
            followerCountView.setOnClickListener(isPositiveCount(count) ? this : null);
        }
    }

    private void setFollowingCount(int count) {
        if (isAdded()) {
            followingCountView.setText(Html.fromHtml(context.getResources()
                    .getQuantityString(R.plurals.profile_follow_following_count,
                            count, TextHelper.formatCommaValue(count))));

            followingCountView.setOnClickListener(isPositiveCount(count) ? this : null);
        }
    }

    /**
     * Both counts come from the profile delivered by ProfileInfo.
     */
    private void refreshCounts() {
        if (isAdded()) {
            setFollowingCount(profileUser.following_user_count);
            setFollowerCount(profileUser.follower_user_count);
        }
    }

    @Override
    protected void setFollowingStatus(int followStatus) {
        if (isAdded()) {
            // The selected state set below must match the style chosen here, because onClick reads
            // it back to pick follow or unfollow.
            if (ProfileHelper.isFollowingUser(followStatus)) {
                followButton.setBackgroundResource(R.drawable.profile_follow_following_bg);
                followButton.setTextColor(getResources().getColor(R.color.white));
                followButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.profile_follow_added, 0, 0, 0);
                followButton.setText(R.string.profile_follow_following);
            } else {
                followButton.setBackgroundResource(R.drawable.profile_follow_follow_bg);
                followButton.setTextColor(getResources().getColor(R.color.primary));
                followButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.profile_follow_add, 0, 0, 0);
                followButton.setText(R.string.profile_follow_follow);
            }
            followButton.setOnClickListener(this);
            followButton.setSelected(ProfileHelper.isFollowingUser(followStatus));
            followButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setUnreadCount(int status) {
        if (isAdded()) {
            followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_profile_following_count:
                openFollowActivity(
                        profileUser.id, isMyProfile, true);
                break;
            case R.id.tv_profile_follower_count:
                openFollowActivity(
                        profileUser.id, isMyProfile, false);
                break;
            case R.id.tv_profile_follow:
                // Passes the current selected state, so a button showing 'following' sends action
                // 3.
                onFollowClicked(view.isSelected());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_follow_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onFollow(FollowInfo info) {
        if (isAdded()) {
            // On the user's own profile only the following count changes. On another profile only
            // events for that same user id update the follower count and button.
            if (isMyProfile) {
                setFollowingCount(info.followingCount);
            } else {
                if (info.follow_user_id.equals(profileUser.id)) {
                    setFollowerCount(info.followerCount);
                    setFollowingStatus(info.status);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Subscribe
    public void onProfileLaunch(ProfileInfo info) {
        // Events that arrive while paused are dropped, so a background screen keeps its current
        // user.
        if (!isPaused) {
            isMyProfile = info.isMyProfile;
            profileUser = info.user;
            refreshCounts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // Nothing is requested until a ProfileInfo has set profileUser.
        if (profileUser != null) {
            if (isMyProfile) {
                loadUnreadCount(profileUser.id);
            } else {
                loadFollowingStatus(
                        UserPrefs.get(context), profileUser.id);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The handler and views are bound here, before registering, so bus events never find them
        // null.
        context = getActivity();
        followHandler = new UserFollowHandler(context);

        followingCountView = (TextView) view.findViewById(R.id.tv_profile_following_count);
        followerCountView = (TextView) view.findViewById(R.id.tv_profile_follower_count);
        followButton = (TextView) view.findViewById(R.id.tv_profile_follow);

        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // views exist.
        EventBus.register(this);
    }
}
