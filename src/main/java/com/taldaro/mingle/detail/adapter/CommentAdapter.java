/*
 * Binds a post's comments to list rows and handles row taps through one click listener and one
 * menu listener, telling rows apart by view id and position tags. Like state is kept per position
 * in likeStates, seeded from each comment's like_users. A toggle edits the comment model at once
 * and queues a delayed request on likeHandler. Tapping a nonzero like count opens a GoodUserPopup
 * and tapping the author opens a profile. The more menu, visible only on the signed-in user's own
 * comments, offers edit or delete.
 */
package com.taldaro.mingle.detail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.taldaro.session.LaunchStarter;
import com.taldaro.media.DateFormatter;
import com.taldaro.media.InputValidator;
import com.taldaro.media.TextHelper;
import com.taldaro.mingle.detail.GoodUserPopup;
import com.taldaro.mingle.detail.lib.AnswerDeleteDialog;
import com.taldaro.mingle.detail.lib.AnswerLikeHandler;
import com.taldaro.mingle.detail.view.MingleDetailContentsView;
import com.taldaro.model.Post;
import com.taldaro.model.Question;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class CommentAdapter extends BaseCommentAdapter implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private ArrayList<Post> comments;
    private AnswerLikeHandler likeHandler;
    /**
     * Keyed by list position, not comment id, so it has to be rebuilt whenever the comments list
     * is replaced.
     */
    private SparseBooleanArray likeStates;

    private Context context;
    private LayoutInflater inflater;
    private int postId;
    /**
     * The most recently opened likers popup, kept so hidePopup and isShowingPopup can reach it.
     */
    private GoodUserPopup popup;
    /**
     * The row chosen by the last click; onMenuItemClick relies on it being set before the menu is
     * shown.
     */
    private int selectedPosition;

    public CommentAdapter(Context context, ArrayList<Post> comments, int postId) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.postId = postId;

        likeHandler = new AnswerLikeHandler(this.context);
        likeStates = new SparseBooleanArray();
        initLikeStates();
    }

    /**
     * A null like_users list counts as not liked for that position.
     */
    private void initLikeStates() {
        for (int i = 0; i < comments.size(); i++) {
            likeStates.put(i, isLikedByMe(comments.get(i).like_users));
        }
    }

    private void showGoodUsers(View anchor) {
        // The count view's tag holds the row position set in getView. The comment's id goes in as
        // the popup's fourth argument, and show(false) picks the answer loaders.
        selectedPosition = (int) anchor.getTag();
        popup = new GoodUserPopup(context, anchor, postId, getItem(selectedPosition).id);
        popup.show(false);
    }

    private void showMoreMenu(View anchor) {
        PopupMenu menu = createMenu(anchor);
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public int getCount() {
        // A null list shows as empty, and getItem then returns null.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Post getItem(int position) {
        return comments != null ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Post comment = getItem(position);
        CommentViewHolder holder;
        // New rows inflate the layout and cache their child views in a holder stored as the view's
        // tag; recycled rows reuse that holder.
        if (view == null) {
            view = inflater.inflate(R.layout.mingle_comments_item, parent, false);
            holder = new CommentViewHolder();
            holder.wrapper = view;

            holder.userInformWrapper = (FrameLayout) view.findViewById(R.id.ask_detail_answer_inform_wrapper);
            holder.profile = (ProfileView) view.findViewById(R.id.iv_user_image);
            holder.userName = (TextView) view.findViewById(R.id.tv_ask_user_name);
            holder.createdTime = (TextView) view.findViewById(R.id.tv_ask_created_time);

            holder.contentsView = (MingleDetailContentsView) view.findViewById(R.id.ask_detail_contents_root);

            holder.goodWrapper = (FrameLayout) view.findViewById(R.id.answer_good_wrapper);
            holder.more = (ImageView) view.findViewById(R.id.iv_ask_detail_answer_more);
            holder.goodCount = (TextView) view.findViewById(R.id.tv_ask_detail_answer_good_count);
            holder.date = (TextView) view.findViewById(R.id.tv_ask_detail_answer_date);

            holder.divider = view.findViewById(R.id.ask_detail_list_item_divider);

            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }

        // Tags are reset on every bind because a recycled row may now show a different position.
        holder.userInformWrapper.setTag(position);
        bindUser(holder, comment);

        bindContents(holder, comment);

        holder.goodCount.setTag(position);
        setGoodCount(holder.goodCount, comment.like_count);
        bindActions(holder, comment, position);
        holder.date.setText(DateFormatter.getCreatedTime(context, comment.created_date));

        applyItemBackground(position, holder);
        // The divider under the last row is hidden, which pairs with the rounded background
        // applyItemBackground gives that row.
        holder.divider.setVisibility(isLastItem(position, getCount()) ? View.GONE : View.VISIBLE);
        return view;
    }

    public void hidePopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowingPopup() {
        return (popup != null && popup.isShowing());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.answer_good_wrapper:
                // The like wrapper's tag is the count TextView, whose own tag carries the
                // position.
                toggleLike(view, (TextView) view.getTag());
                break;

            case R.id.tv_ask_detail_answer_good_count:
                showGoodUsers(view);
                break;

            case R.id.iv_ask_detail_answer_more:
                // Saved here so the menu callback knows which comment it acts on.
                selectedPosition = (int) view.getTag();
                showMoreMenu(view);
                break;

            case R.id.ask_detail_answer_inform_wrapper:
                selectedPosition = (int) view.getTag();
                ProfileHelper.showProfile(context, Integer.toString(getItem(selectedPosition).user_id), getItem(selectedPosition).name);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only delete reports the item as handled. The delete dialog receives the post id, the
        // comment id and the row position.
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.ask_detail_more_modify:
                openEditComment(getItem(selectedPosition), postId, selectedPosition);
                break;

            case R.id.ask_detail_more_delete:
                AnswerDeleteDialog dialog = new AnswerDeleteDialog(context, postId, getItem(selectedPosition).id, selectedPosition);
                dialog.show();
                processed = true;
                break;
        }

        return processed;
    }

    /**
     * Replaces the list and rebuilds likeStates so the positions match the new list.
     */
    public void setComments(ArrayList<Post> comments) {
        this.comments = comments;
        likeStates.clear();
        initLikeStates();
    }

    public void setGoodCount(TextView tv, int count) {
        if (tv != null) {
            tv.setText(context.getString(R.string.ask_detail_good_count, TextHelper.formatCommaValue(count)));
            // The count is clickable only when someone has liked the comment; a zero count gets no
            // listener, so an empty likers popup cannot open.
            tv.setOnClickListener(count > 0 ? this : null);
        }
    }

    private void applyItemBackground(int position, CommentViewHolder holder) {
        int itemMargin = (int) context.getResources().getDimension(R.dimen.ask_detail_activity_spacing);
        // The last row gets bottom padding and the rounded background that closes the list. Other
        // rows get only top padding on a flat color.
        if (isLastItem(position, getCount())) {
            holder.wrapper.setPadding(0, itemMargin, 0, itemMargin);
            holder.wrapper.setBackgroundResource(R.drawable.ask_detail_answer_round_bg);
        } else {
            holder.wrapper.setPadding(0, itemMargin, 0, 0);
            holder.wrapper.setBackgroundResource(R.color.ask_detail_answer_bg);
        }
    }

    private void bindUser(CommentViewHolder holder, Post comment) {
        holder.userInformWrapper.setOnClickListener(this);
        holder.userName.setText(comment.first_name);
        holder.userName.setTypeface(null, Typeface.BOLD);
        Baskia.load(context, holder.profile, comment.profile_image, R.drawable.person_image_empty);
        holder.createdTime.setVisibility(View.GONE);

        // Verified authors get a crown border and their badge. Other authors have the decoration
        // cleared, which matters for recycled rows.
        if (!TextUtils.isEmpty(comment.verify_type)) {
            holder.profile.setBorder(R.drawable.ask_user_crown);
            holder.profile.setBadge(comment.verify_badge);
        } else {
            holder.profile.clear();
        }
    }

    private void bindContents(CommentViewHolder holder, Post comment) {
        holder.contentsView.set(comment);
    }

    private void bindActions(CommentViewHolder holder, Post comment, int position) {
        holder.goodWrapper.setTag(holder.goodCount);
        holder.goodWrapper.setOnClickListener(this);
        // Selection comes from likeStates, so it matches whatever toggleLike last set for this
        // position.
        holder.goodWrapper.setSelected(likeStates.get(position));
        holder.more.setTag(position);
        holder.more.setOnClickListener(this);
        // Shown only when the signed-in user's id string equals the comment's user_id.
        holder.more.setVisibility(UserPrefs.get(context).equals(Integer.toString(comment.user_id)) ? View.VISIBLE : View.GONE);
    }

    // Updates the like locally right away; the server request is sent after a short delay
    // and replaced if the user toggles again in the meantime.
    private void toggleLike(View wrapper, TextView display) {
        // Browsing users cannot like and are sent to LaunchStarter instead.
        if (!InputValidator.isBrowsingUser(context)) {
            int position = (int) display.getTag();
            Question comment = getItem(position);

            // Each comment's pending request uses the comment id as the message's what, so this
            // cancels an earlier toggle still waiting. For example, a like followed by an unlike
            // within 600 ms leaves only the unlike message.
            likeHandler.removeMessages(comment.id);
            if (wrapper.isSelected()) {
                comment.like_count--;
                // Integer.valueOf makes this call remove(Object), so it removes the user's id
                // rather than the element at that index.
                comment.like_users.remove(Integer.valueOf(UserPrefs.get(context)));
                likeStates.put(position, false);

                // The count view is carried along as the message object.
                likeHandler.sendMessageDelayed(
                        likeHandler.obtainMessage(comment.id, 20002, 3, display),
                        600L);
                setLikeState(wrapper, false);

            } else {
                comment.like_count++;
                comment.like_users.add(Integer.valueOf(UserPrefs.get(context)));
                likeStates.put(position, true);

                likeHandler.sendMessageDelayed(
                        likeHandler.obtainMessage(comment.id, 20002, 1, display),
                        600L);
                setLikeState(wrapper, true);
            }
        } else {
            LaunchStarter.start(context);
        }
    }

    private static class CommentViewHolder {
        View wrapper;
        FrameLayout userInformWrapper;

        ProfileView profile;
        TextView userName;
        TextView createdTime;

        MingleDetailContentsView contentsView;

        FrameLayout goodWrapper;
        TextView goodCount;
        TextView date;
        ImageView more;

        View divider;
    }
}
