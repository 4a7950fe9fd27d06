/*
 * Binds a list of video comments to rows showing the author's picture, badge, name and text, with
 * an overflow button only on the local user's own comments. The list is set from outside and read
 * on every bind. Clicks are routed through the adapter itself, which reads the row position back
 * from the tapped view's tag. Tapping a picture opens that author's profile. The overflow button
 * records the position and opens a menu: its delete entry shows a confirmation dialog, and its
 * modify entry opens the editor through the base class.
 */
package com.taldaro.watch.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.taldaro.model.Comment;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;
import com.taldaro.watch.detail.lib.DeleteCommentDialog;

import java.util.ArrayList;

public class CommentListAdapter extends CommentAdapterBase implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private ArrayList<Comment> comments;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set by the overflow click and read when a menu item is chosen, so it ties the menu to the
     * row that opened it.
     */
    private int selectedPosition;

    public CommentListAdapter(Context context) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty until the comments are supplied.
        return (comments != null) ? comments.size() : 0;
    }

    @Override
    public Comment getItem(int position) {
        return (comments != null) ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Comment comment = getItem(position);
        ViewHolder holder;
        // A fresh row is inflated only when there is no recycled view; a recycled one carries its
        // holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder(inflater, viewGroup);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is stored again on each bind because recycled views move between rows.
        holder.image.setTag(position);
        holder.image.setOnClickListener(this);

        Baskia.load(context, holder.image, comment.profile_image, R.drawable.person_image_empty);
        bindBadge(holder, comment);
        holder.name.setText(comment.first_name);
        holder.comment.setText(comment.comments);
        holder.more.setTag(position);
        holder.more.setOnClickListener(this);
        String localUserId = UserPrefs.get(context);
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the button
        // shows.
        holder.more.setVisibility(localUserId.equals(comment.user_id) ? View.VISIBLE : View.INVISIBLE);
        return holder.wrapper;
    }

    private static class ViewHolder {
        public View wrapper;
        public ProfileView image;
        public TextView name, comment;
        public ImageView more;

        public ViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
            wrapper = inflater.inflate(R.layout.watch_detail_comment_list_item, viewGroup, false);
            image = wrapper.findViewById(R.id.iv_watch_detail_comment_profile_image);
            name = wrapper.findViewById(R.id.tv_watch_detail_comment_name);
            comment = wrapper.findViewById(R.id.tv_watch_detail_comment_comment);
            more = wrapper.findViewById(R.id.iv_watch_detail_more);
            wrapper.setTag(this);
        }
    }

    private void bindBadge(ViewHolder holder, Comment comment) {
        // A badged author gets the crown border; otherwise the image is cleared so a recycled row
        // drops the previous author's badge.
        if (!TextUtils.isEmpty(comment.verify_badge)) {
            holder.image.setBorder(R.drawable.watch_user_crown);
            holder.image.setBadge(comment.verify_badge);
        } else {
            holder.image.clear();
        }
    }

    private void showMoreMenu(View anchor) {
        PopupMenu menu = createPopupMenu(anchor);
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_watch_detail_comment_profile_image:
                Comment comment = getItem((int) v.getTag());
                ProfileHelper.showProfile(context, comment.user_id, comment.name);
                break;

            case R.id.iv_watch_detail_more:
                selectedPosition = (int) v.getTag();
                showMoreMenu(v);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.watch_detail_more_delete:
                DeleteCommentDialog dialog = new DeleteCommentDialog(context, getItem(selectedPosition), selectedPosition);
                dialog.show();
                break;

            case R.id.watch_detail_more_modify:
                openEditComment(getItem(selectedPosition), selectedPosition);
                break;
        }
        // Returning false reports the click as not consumed.
        return false;
    }

    public void setVideoComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
}
