/*
 * Shows a list of user profiles as profile images in a RecyclerView. setUsers swaps in the list,
 * onCreateViewHolder inflates one row per item, and onBindViewHolder passes the profile at that
 * position to its holder. The holder loads the image and either sets or clears a verified border
 * and badge. Tapping an image opens the profile of whichever user the holder was last bound to.
 */
package com.taldaro.m.likes;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.model.UserProfile;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class LikeUsersAdapter extends RecyclerView.Adapter<LikeUsersAdapter.LikeUserViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until setUsers is called, and getItemCount reports 0 then, so no row is bound against a
     * null list.
     */
    private ArrayList<UserProfile> users;

    public LikeUsersAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if(users != null){
            return users.size();
        }else{
            return 0;
        }
    }

    /**
     * Only swaps the reference; no change notification is sent here, so the caller must refresh
     * the adapter for new data to appear.
     */
    public void setUsers(ArrayList<UserProfile> users){
        this.users = users;
    }

    @Override
    public void onBindViewHolder(LikeUserViewHolder holder, int position) {
        UserProfile user = users.get(position);
        holder.bind(user);
    }

    @Override
    public LikeUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ask_detail_good_user_list_item, parent, false);
        return new LikeUserViewHolder(view);
    }


    public class LikeUserViewHolder extends RecyclerView.ViewHolder{

        public ProfileView mProfileImage;
        /**
         * Read by the click listener at click time rather than captured in the constructor. A
         * recycled holder therefore opens the user from its latest bind.
         */
        public UserProfile mUser;

        public LikeUserViewHolder(View itemView) {
            super(itemView);
            mProfileImage = (ProfileView) itemView.findViewById(R.id.iv_profile_image);

            mProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileHelper.showProfile(context, mUser.id, mUser.name);
                }
            });
        }

        public void bind(UserProfile user){
            mUser = user;
            Baskia.load(context, mProfileImage, mUser.profileImage, R.drawable.person_image_empty);
            // The else branch calls clear so that a border and badge left from a previously bound
            // verified user do not stay on a recycled holder.
            if(!TextUtils.isEmpty(mUser.verify_type)){
                mProfileImage.setBorder(R.drawable.ask_user_crown);
                mProfileImage.setBadge(mUser.verify_badge);
            }else{
                mProfileImage.clear();
            }
        }
    }
}
