/*
 * Shows a horizontal, paged list of users who liked a post or comment in a popup placed just above
 * the tapped anchor view. show records the mode, sets the arrow image and asks the inherited
 * loader for the first page. Each page then reaches onUsersLoaded, which merges it into users,
 * refreshes the adapter and opens the popup only for the first page. The list's see-more callback,
 * onSeeMore, requests the next page using the current list size as the offset. dismiss sets users
 * to null, and that null tells onUsersLoaded to ignore any later pages.
 */
package com.taldaro.mingle.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.taldaro.device.ScreenUtils;
import com.taldaro.model.UserProfile;
import com.taldaro.m.likes.LikeUsersAdapter;
import com.taldaro.m.likes.LikeUsersPopup;
import com.taldaro.travalloon.R;
import com.taldaro.view.SensitiveRecyclerView;

import java.util.ArrayList;

public class GoodUserPopup extends LikeUsersPopup {
    private Context context;

    private View anchorView;
    private LikeUsersAdapter userAdapter;

    /**
     * Holds the users gathered across pages. It also marks whether the popup is open: dismiss sets
     * it to null, and onUsersLoaded then drops late pages.
     */
    private ArrayList<UserProfile> users;
    private SensitiveRecyclerView userList;
    private ImageView arrowView;

    private int postId;
    private int commentPosition;
    /**
     * Set by show and read by onSeeMore and onUsersLoaded, so show must run before any page
     * arrives.
     */
    private boolean commentMode = false;

    /**
     * initView must run first because it creates userList, whose background is set right after it.
     * commentPosition keeps its default of 0 here.
     */
    public GoodUserPopup(Context context, View anchorView, int postId) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.postId = postId;
        initView();
        userList.setBackgroundResource(R.drawable.post_good_list_popup_bg);
    }

    /**
     * commentPosition is passed on to the answer-like loaders in show and onSeeMore.
     */
    public GoodUserPopup(Context context, View anchorView, int postId, int commentPosition) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.postId = postId;
        this.commentPosition = commentPosition;
        initView();
        userList.setBackgroundResource(R.drawable.comment_good_list_popup_bg);
    }

    /**
     * The popup height is the list height, plus its padding above and below, plus the arrow bitmap
     * height. For example, a 60px list, 8px padding and a 10px arrow give 60 + 16 + 10 = 86. If
     * the arrow drawable is null, the arrow adds 0.
     */
    private int measureHeight(Context context) {
        int listHeight = (int) context.getResources().getDimension(R.dimen.ask_detail_good_popup_list_size);
        int listItemPadding = (int) context.getResources().getDimension(R.dimen.ask_detail_good_user_list_item_padding);
        BitmapDrawable drawable = (BitmapDrawable) this.context.getResources().getDrawable(R.drawable.ask_detail_question_good_user_list_popup_arrow);
        int arrowOffset = drawable != null
                ? drawable.getBitmap().getHeight()
                : 0;

        return listHeight + (listItemPadding * 2) + arrowOffset;
    }

    /**
     * The cast applies before doubling, and the result is the screen width minus that margin. For
     * example, 1080 - 16 * 2 = 1048, so the popup spans the content width between the side
     * spacings.
     */
    private int measureWidth(Context context) {
        int margin = (int) context.getResources().getDimension(R.dimen.ask_detail_activity_spacing) * 2;
        return ScreenUtils.getWidth(context) - margin;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.ask_detail_good_user_list_popup, null, false);

        users = new ArrayList<>();
        userAdapter = new LikeUsersAdapter(context);
        userList = (SensitiveRecyclerView) view.findViewById(R.id.good_user_list);
        userList.setHasFixedSize(true);

        userList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        userList.setAdapter(userAdapter);
        userList.setOnSeeMoreListener(this);

        // This must come after userList is looked up, because it rewrites the list's layout
        // params.
        adjustListHeight();

        arrowView = (ImageView) view.findViewById(R.id.iv_popup_arrow);

        setWidth(measureWidth(context));
        setHeight(measureHeight(context));
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
        setContentView(view);
    }

    /**
     * Pins the list to the same list size plus top and bottom padding that measureHeight counts,
     * so both sizes stay consistent.
     */
    private void adjustListHeight() {
        int listHeight = (int) context.getResources().getDimension(R.dimen.ask_detail_good_popup_list_size);
        int listItemPadding = (int) context.getResources().getDimension(R.dimen.ask_detail_good_user_list_item_padding);
        ViewGroup.LayoutParams listLayoutParam = userList.getLayoutParams();
        listLayoutParam.height = listHeight + (listItemPadding * 2);
        userList.setLayoutParams(listLayoutParam);
    }

    @Override
    public void dismiss() {
        // Clearing users after super.dismiss makes onUsersLoaded ignore pages still in flight.
        // Deselecting the anchor undoes the highlight set when the popup opened.
        super.dismiss();
        users = null;
        anchorView.setSelected(false);
    }

    @Override
    public void onSeeMore() {
        // The next page's offset is the number of users already held, and the contains check in
        // onUsersLoaded keeps overlapping pages from adding duplicates. The loading state started
        // here is finished in onUsersLoaded.
        userList.startLoading();
        if (commentMode) {
            loadQuestionLikeUsers(postId, users.size());
        } else {
            loadAnswerLikeUsers(postId, commentPosition, users.size());
        }
    }

    /**
     * Nothing is displayed yet; the popup appears only when the first page reaches onUsersLoaded.
     */
    public void show(boolean commentMode) {
        this.commentMode = commentMode;
        if (this.commentMode) {
            arrowView.setImageResource(R.drawable.post_good_list_popup_arrow);
            loadQuestionLikeUsersFirstPage(postId);
        } else {
            arrowView.setImageResource(R.drawable.comment_good_list_popup_arrow);
            loadAnswerLikeUsersFirstPage(postId, commentPosition);
        }
    }

    @Override
    protected void onUsersLoaded(ArrayList<UserProfile> users) {
        // A page arriving after dismiss is dropped, so the dismissed popup is not reopened.
        if (this.users == null) {
            return;
        }
        if (users != null) {
            // An empty page tells the list there is nothing more to load.
            userList.setHasMore(users.size() != 0);
            for (UserProfile user : users) {
                // Users already present are skipped, as decided by UserProfile.equals, so
                // overlapping pages add no duplicates.
                if (!this.users.contains(user)) {
                    this.users.add(user);
                }
            }
            userAdapter.setUsers(this.users);
            userAdapter.notifyDataSetChanged();
        }

        // Only the first delivered page opens the popup; later pages just extend the list.
        if (!isShowing()) {
            anchorView.setSelected(true);
            if (commentMode) {
                // The x offset moves the popup left by the anchor's left within its parent. The y
                // offset climbs from the anchor's bottom by its height plus the popup height, so
                // the popup's bottom meets the anchor's top.
                alignArrow(anchorView.getLeft(), anchorView.getWidth());
                showAsDropDown(anchorView, -anchorView.getLeft(), -anchorView.getHeight() - measureHeight(context));
            } else {
                // In the other mode the anchor's on-screen x is used. For example, a global left
                // of 200 with 16px spacing gives an offset of 184, so the popup starts 16px from
                // the screen edge.
                Rect location = new Rect();
                anchorView.getGlobalVisibleRect(location);

                int margin = (int) context.getResources().getDimension(R.dimen.ask_detail_activity_spacing);
                int offset = location.left - margin;
                alignArrow(offset, anchorView.getWidth());

                showAsDropDown(anchorView, -offset, -anchorView.getHeight() - measureHeight(context));
            }
        }
        // This is reached for null pages too, so the loading state is still finished.
        userList.finishLoading();
    }

    // Centers the arrow image under the anchor's horizontal midpoint.
    private void alignArrow(int offset, int width) {
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ask_detail_question_good_user_list_popup_arrow);

        if (drawable != null) {
            Bitmap image = drawable.getBitmap();
            RelativeLayout.LayoutParams arrowLayoutParam = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
            // offset is where the anchor starts relative to the popup's left edge. For example,
            // offset 184, an anchor width of 100 and a 20px-wide arrow bitmap give 184 + 50 - 10 =
            // 224.
            arrowLayoutParam.leftMargin = offset + (width / 2) - (image.getWidth() / 2);
            arrowView.setLayoutParams(arrowLayoutParam);
        }
    }
}
