/*
 * Shows a RecyclerView list of user profiles, each row with an avatar, a name and a follow toggle.
 * The adapter holds the list reference and one UserFollowHandler that every row shares. Each
 * FollowViewHolder keeps the user it was last bound to, and its click and follow-state helpers
 * read that user. Tapping the avatar opens that user's profile. Tapping the toggle either queues a
 * delayed follow request on the handler or, for a browsing user, calls LaunchStarter.start
 * instead.
 */
package com.taldaro.profile.activity.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.model.FollowUserProfile;
import com.taldaro.media.InputValidator;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.profile.lib.UserFollowHandler;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class FollowListAdapter extends RecyclerView.Adapter<FollowListAdapter.FollowViewHolder> {

    private Context context;
    private  LayoutInflater inflater;
    private UserFollowHandler handler;
    private ArrayList<FollowUserProfile> users;
    private boolean followEnabled = false;

    public FollowListAdapter(Context context, ArrayList<FollowUserProfile> users, boolean followEnabled) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = new UserFollowHandler(context);
        this.users = users;
        this.followEnabled = followEnabled;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data is set.
        return users != null ? users.size() : 0;
    }

    /**
     * This only swaps the reference and makes no notify call, so the caller has to refresh the
     * RecyclerView before the new rows appear.
     */
    public void setFollowUser(ArrayList<FollowUserProfile> users) {
        this.users = users;
    }

    @Override
    public void onBindViewHolder(FollowListAdapter.FollowViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.profile_follow_list_item, parent, false);
        return new FollowViewHolder(view);
    }

    public class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ProfileView mProfile;
        public TextView mUsername;
        public TextView mFollow;

        private FollowUserProfile user;

        public FollowViewHolder(View itemView) {
            super(itemView);

            mProfile = itemView.findViewById(R.id.iv_follow_user_profile);
            mProfile.setOnClickListener(this);
            mUsername = itemView.findViewById(R.id.tv_follow_user_name);
            mFollow = itemView.findViewById(R.id.tv_profile_follow);
            mFollow.setOnClickListener(this);
        }

        private void updateFollowVisibility() {
            // The toggle is hidden for a browsing user and on the row whose id equals
            // UserPrefs.get(context), so the signed-in user gets no follow button; user.id must be
            // non-null because equals is called on it.
            if (InputValidator.isBrowsingUser(context)) {
                mFollow.setVisibility(View.GONE);
            } else {
                String currentId = UserPrefs.get(context);
                if (user.id.equals(currentId)) {
                    mFollow.setVisibility(View.GONE);
                } else {
                    mFollow.setVisibility(View.VISIBLE);
                }
            }
        }

        private void updateFollowButton() {
            if (ProfileHelper.isFollowingUser(user.following)) {
                mFollow.setBackgroundResource(R.drawable.profile_follow_following_bg);
                mFollow.setTextColor(context.getResources().getColor(R.color.white));
                mFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_follow_added, 0, 0, 0);
                mFollow.setText(R.string.profile_follow_following);
            } else {
                mFollow.setBackgroundResource(R.drawable.profile_follow_follow_bg);
                mFollow.setTextColor(context.getResources().getColor(R.color.primary));
                mFollow.setCompoundDrawablesWithIntrinsicBounds(R.drawable.profile_follow_add, 0, 0, 0);
                mFollow.setText(R.string.profile_follow_follow);
            }
            // The selected state mirrors the following flag, and onClick reads it back through
            // v.isSelected() to choose which request to queue.
            mFollow.setSelected(ProfileHelper.isFollowingUser(user.following));
        }

        /**
         * The argument is the toggle's current state, not the target: true queues arg1 3 and false
         * queues arg1 1, each with the id parsed as an int in arg2 and the id string as obj, which
         * is also the token removeMessages matches; Integer.parseInt throws NumberFormatException
         * if user.id is not a decimal integer.
         */
        private void scheduleFollowUpdate(boolean following) {
            if (!InputValidator.isBrowsingUser(context)) {
                // a pending request for this user is replaced, so only the last tap within 600 ms is sent
                handler.removeMessages(UserFollowHandler.MSG_USER_FOLLOW, user.id);
                if (following) {
                    handler.sendMessageDelayed(handler.obtainMessage(UserFollowHandler.MSG_USER_FOLLOW, 3, Integer.parseInt(user.id), user.id), 600);
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(UserFollowHandler.MSG_USER_FOLLOW, 1, Integer.parseInt(user.id), user.id), 600);
                }
            } else {
                LaunchStarter.start(context);
            }
        }

        /**
         * Recycled holders are rebound here, so this.user always belongs to the row on screen when
         * onClick and the helpers read it.
         */
        public void bind(FollowUserProfile user) {
            this.user = user;

            Baskia.load(context, mProfile, user.profileImage, R.drawable.person_image_empty);
            mUsername.setText(user.name);
            updateFollowVisibility();
            updateFollowButton();
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Both views use this holder as listener, so the view id decides between opening the
            // profile and toggling follow.
            switch (viewId) {
                case R.id.iv_follow_user_profile:
                    ProfileHelper.showProfile(context, user.id, user.name);
                    break;
                case R.id.tv_profile_follow:
                    scheduleFollowUpdate(v.isSelected());
                    break;
            }
        }
    }
}
