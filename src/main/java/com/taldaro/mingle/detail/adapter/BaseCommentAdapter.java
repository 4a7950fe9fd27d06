/*
 * Provides helpers shared by comment list adapters: building the more menu, launching the comment
 * editor for a result, testing whether the signed-in user is in a like list, animating a like
 * toggle and detecting the last row. openEditComment casts the context to Activity, so the context
 * must be one.
 */
package com.taldaro.mingle.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.taldaro.mingle.MingleConstants;
import com.taldaro.mingle.register.MingleEditCommentActivity;
import com.taldaro.model.Post;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.user.UserPrefs;

import java.util.ArrayList;

public abstract class BaseCommentAdapter extends BaseAdapter {
    private Context context;

    public BaseCommentAdapter(Context context) {
        this.context = context;
    }

    protected PopupMenu createMenu(View anchorView) {
        PopupMenu menu = new PopupMenu(context, anchorView);
        menu.inflate(R.menu.ask_answer_more_menu);
        return menu;
    }

    /**
     * The hosting Activity receives the outcome in onActivityResult under the request code
     * REQ_EDIT_COMMENT.
     */
    protected void openEditComment(Post comment, int postId, int position) {
        Intent intent = new Intent(context, MingleEditCommentActivity.class);
        intent.putExtra("comment", comment);
        intent.putExtra("post_id", postId);
        intent.putExtra("comment_position", position);
        ((Activity) context).startActivityForResult(intent, MingleConstants.REQ_EDIT_COMMENT);
    }

    /**
     * Compares each id with the signed-in user's id, which is parsed from the string UserPrefs
     * returns; a null list counts as not liked. The stored value must parse as an int, or parseInt
     * throws.
     */
    protected boolean isLikedByMe(ArrayList<Integer> users) {
        int userId = Integer.parseInt(UserPrefs.get(context));
        if (users != null) {
            for (Integer id : users) {
                if (id == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null wrappers and wrappers that are not FrameLayouts are ignored. The wrapper's first child
     * is cast to ImageView and given the jelly animation.
     */
    protected void setLikeState(View goodWrapper, boolean goodState) {
        if (goodWrapper != null && goodWrapper instanceof FrameLayout) {
            FrameLayout wrapper = (FrameLayout) goodWrapper;
            wrapper.setSelected(goodState);
            ViewAnimations.jelly((ImageView) wrapper.getChildAt(0));
        }
    }

    /**
     * With an itemCount of 0, no valid position matches.
     */
    protected boolean isLastItem(int position, int itemCount) {
        return position == itemCount - 1;
    }
}
