/*
 * Popup that lists, in a horizontal strip, the users who liked a video, drawn above an anchor view
 * with an arrow pointing at it. Calling show only starts loading the first page; the popup appears
 * when onUsersLoaded receives that page. Scrolling to the end requests the next page, starting
 * from the count already held. Dismissing clears the user list and the anchor's selected state,
 * and that cleared list is what tells late pages to be ignored.
 */
package com.taldaro.watch.detail.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.taldaro.m.likes.LikeUsersAdapter;
import com.taldaro.m.likes.LikeUsersPopup;
import com.taldaro.model.UserProfile;
import com.taldaro.travalloon.R;
import com.taldaro.view.SensitiveRecyclerView;

import java.util.ArrayList;

public class GoodUserListPopup extends LikeUsersPopup {
    private Context context;
    private View anchorView;
    private ImageView arrowView;
    private SensitiveRecyclerView recyclerView;

    private int videoId;

    private LikeUsersAdapter adapter;
    private ArrayList<UserProfile> users;

    public GoodUserListPopup(Context context, View anchorView, int videoId) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.videoId = videoId;

        this.users = new ArrayList<>();

        // Inflate the popup's layout
        @SuppressLint("InflateParams")
        View layout = LayoutInflater.from(context).inflate(R.layout.ask_detail_good_user_list_popup, null, false);

        // Setup recycler view
        users = new ArrayList<>();
        adapter = new LikeUsersAdapter(context);
        recyclerView = layout.findViewById(R.id.good_user_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnSeeMoreListener(this);
        adjustListHeight();

        // Init arrow image
        arrowView = layout.findViewById(R.id.iv_popup_arrow);

        // Setup popup
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is fixed up front from dimensions rather than measured from the layout.
        setHeight(calculateHeight(context));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        setContentView(layout);

        recyclerView.setBackgroundResource(R.drawable.post_good_list_popup_bg);
    }

    /**
     * Sums the profile size, the padding above and below, and the arrow height twice; for example,
     * 40 + 2*8 + 10 + 10 = 76 pixels. The same value lifts the popup upward when it is shown.
     */
    private int calculateHeight(Context context) {
        return (int) context.getResources().getDimension(R.dimen.ask_detail_good_popup_profile_size)
                + (int) context.getResources().getDimension(R.dimen.ask_detail_good_user_list_item_padding) * 2
                + arrowHeight() + arrowHeight();
    }

    private int arrowHeight() {
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ask_detail_question_good_user_list_popup_arrow);
        // With no drawable, the arrow adds nothing to the height.
        return (drawable != null) ? drawable.getBitmap().getHeight() : 0;
    }

    /**
     * Sets the list's height to the list item size plus padding on both sides, for example 36 +
     * 2*8 = 52.
     */
    private void adjustListHeight() {
        int rsSize = (int) context.getResources().getDimension(R.dimen.ask_detail_good_popup_list_size);
        int rsPadding = (int) context.getResources().getDimension(R.dimen.ask_detail_good_user_list_item_padding);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = rsSize + rsPadding * 2;
        recyclerView.setLayoutParams(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        users = null;
        anchorView.setSelected(false);
    }

    @Override
    public void onSeeMore() {
        recyclerView.startLoading();
        // The offset is the number of users already held, so the next page starts after them.
        loadLikeUsers(videoId, users.size());
    }

    public void show() {
        loadLikeUsersFirstPage(videoId);
    }

    @Override
    protected void onUsersLoaded(ArrayList<UserProfile> users) {
        // A page arriving after dismiss is dropped, so the dismissed popup is not reopened.
        if (this.users == null) {
            return;
        }
        if (users != null) {
            // An empty page turns off further loading, which ends the see-more requests.
            recyclerView.setHasMore((users.size() == 0) ? false : true);
            for (UserProfile user : users) {
                // Users already loaded are skipped, which relies on UserProfile equality.
                if (!this.users.contains(user)) {
                    this.users.add(user);
                }
            }
            adapter.setUsers(this.users);
            adapter.notifyDataSetChanged();
        }

        // Only the first page opens the popup; later pages just refresh the list.
        if (!isShowing()) {
            anchorView.setSelected(true);
            positionArrow(anchorView.getLeft(), anchorView.getWidth());
            // The x offset undoes the anchor's left position so the popup lines up with the left
            // edge of the anchor's parent. The y offset lifts the popup by the anchor's height
            // plus the popup height, placing it directly above the anchor.
            showAsDropDown(anchorView, -anchorView.getLeft(), -anchorView.getHeight() - calculateHeight(context));
        }
        recyclerView.finishLoading();
    }

    private void positionArrow(int anchorXAxis, int anchorWidth) {
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ask_detail_question_good_user_list_popup_arrow);
        if (drawable != null) {
            Bitmap arrow = drawable.getBitmap();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
            // Centres the arrow on the anchor: a left of 100, a width of 60 and an arrow width of
            // 20 give a margin of 100 + 30 - 10 = 120.
            params.leftMargin = anchorXAxis + anchorWidth / 2 - arrow.getWidth() / 2;
            arrowView.setLayoutParams(params);
        }
    }
}
