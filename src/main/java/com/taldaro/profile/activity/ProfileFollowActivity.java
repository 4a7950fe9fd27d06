/*
 * Shows a paged vertical list of users, titled as following or followers by the base class's
 * isFollowingList, and keeps each row's follow state in step with bus events. onCreate builds the
 * adapter around the shared followUsers list and asks for the first page from offset 0. onSeeMore
 * asks for the next page, using the count already held as the offset. addFollowUsers, the
 * base-class hook override, merges each page into the list and notifies the adapter. Registration
 * on EventBus in onCreate is paired with unregistration in onDestroy.
 */
package com.taldaro.profile.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.m.model.ProfileHolders;
import com.taldaro.model.FollowUserProfile;
import com.taldaro.media.ListDividerDecoration;
import com.taldaro.event.EventBus;
import com.taldaro.profile.activity.follow.FollowListAdapter;
import com.taldaro.travalloon.R;
import com.taldaro.util.ListUtils;
import com.taldaro.view.SensitiveRecyclerView;

import java.util.ArrayList;

public class ProfileFollowActivity extends AbsProfileFollowActivity implements SensitiveRecyclerView.SeeMoreListener {

	private SensitiveRecyclerView recyclerView;

	/**
	 * The adapter is built around this list, but addFollowUsers replaces the field with ListUtils'
	 * result, so it must hand the new list to the adapter each time.
	 */
	private ArrayList<FollowUserProfile> followUsers;

	private FollowListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.profile_follow_activity);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// settings for following users
		followUsers = new ArrayList<FollowUserProfile>();

		Intent intent = getIntent();
		if (intent != null) {
			boolean isMyProfile = intent.getBooleanExtra("is_my_profile", false);
			adapter = new FollowListAdapter(this, followUsers, isMyProfile);

			// settings for recycler view
			recyclerView = (SensitiveRecyclerView) findViewById(R.id.follow_view);
			recyclerView.setHasFixedSize(true);

			recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.profile_follow_list_divider_bg, 1, 0.5f));
			recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
			recyclerView.setAdapter(adapter);

			recyclerView.setOnSeeMoreListener(this);

			// set actionbar title
			if (isFollowingList()) {
				this.setTitle(R.string.profile_follow_following);
			} else {
				this.setTitle(R.string.profile_follow_follower);
			}

			// Loads the first page, starting at offset 0.
			request(0, false);
		}
		EventBus.register((this));
	}

	@Override
	public void onSeeMore() {
		recyclerView.startLoading();
		// The offset is the number of users already held, so with 20 loaded the next page starts
		// at 20. The loading state set here is cleared by finishLoading in addFollowUsers.
		request(followUsers.size(), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.unregister(this);
	}

	@com.squareup.otto.Subscribe
	public void onFollow(ProfileHolders.FollowInfo followInfo) {
		// Bus events that arrive while the activity is closing are dropped.
		if (!isFinishing()) {
			// The probe carries only the user id, so indexOf finds the entry only if
			// FollowUserProfile equality compares that id.
			int position = followUsers.indexOf(new FollowUserProfile(followInfo.follow_user_id));
			if (position > -1) {
				FollowUserProfile user = followUsers.get(position);
				user.setFollowing(followInfo.status);
				followUsers.set(position, user);
				adapter.notifyItemChanged(position);
			}
		}
	}

	@Override
	protected void addFollowUsers(ArrayList<FollowUserProfile> userList) {
		if (userList != null) {
			// Taken before the merge, so the inserted range covers only the growth. For example,
			// 20 held and 25 after the merge notifies rows 20 to 24.
			int originalSize = followUsers.size();
			followUsers = ListUtils.addExclusively(followUsers, userList);

			adapter.setFollowUser(followUsers);
			adapter.notifyItemRangeInserted(originalSize, followUsers.size() - originalSize);
			// An empty page marks the end of the list. A null page leaves the has-more state as it
			// was.
			recyclerView.setHasMore((userList.size() != 0));
		}
		// This runs even for a null page, so the loading indicator started in onSeeMore is always
		// stopped.
		recyclerView.finishLoading();
	}

}
