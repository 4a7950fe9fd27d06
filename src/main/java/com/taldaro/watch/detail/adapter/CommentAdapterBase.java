/*
 * Base for comment list adapters that holds the construction context and gives subclasses two
 * helpers: one builds a row's overflow popup menu, and one launches the comment editor for a
 * result.
 */
package com.taldaro.watch.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupMenu;

import com.taldaro.model.Comment;
import com.taldaro.travalloon.R;
import com.taldaro.watch.WatchConstants;
import com.taldaro.watch.detail.WatchCommentActivity;

public abstract class CommentAdapterBase extends BaseAdapter {
    private Context context;

    public CommentAdapterBase(Context context) {
        this.context = context;
    }

    protected PopupMenu createPopupMenu(View anchor) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.inflate(R.menu.watch_detail_more_menu);
        return menu;
    }

    /**
     * The context must be an Activity, because the editor is started for a result under
     * REQ_MODIFY_COMMENTS. The comment and its list position travel as extras so the result
     * handler can match the edit to a row.
     */
    protected void openEditComment(Comment comment, int position) {
        Intent intent = new Intent(context, WatchCommentActivity.class);
        intent.putExtra("video_comment", comment);
        intent.putExtra("video_comment_position", position);
        ((Activity) context).startActivityForResult(intent, WatchConstants.REQ_MODIFY_COMMENTS);
    }
}
