/*
 * Binds a list of ChatMessage objects to thread-list rows, one row per message with the sender's
 * avatar, name, decrypted text and formatted creation time. Rows are recycled through a ViewHolder
 * kept in each row's tag. Every bind reapplies a style chosen from the message's read_state, so a
 * recycled row never keeps an earlier row's typeface or colors. setLetters only swaps the list
 * reference.
 */
package com.taldaro.message.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.media.DateFormatter;
import com.taldaro.model.ChatMessage;
import com.taldaro.travalloon.R;
import com.taldaro.util.crypto.AesCipher;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class ThreadListAdapter extends BaseAdapter {
    private static final int LIST_ITEM_TYPE = 1;

    private Context context;
    /**
     * May be null: getCount then returns 0 and getItem returns null.
     */
    private ArrayList<ChatMessage> items;
    private LayoutInflater inflater;

    public ThreadListAdapter(Context context, ArrayList<ChatMessage> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public ChatMessage getItem(int position) {
        // The position must be in 0..size-1, or ArrayList.get throws.
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it is not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatMessage message = getItem(position);
        ViewHolder viewHolder;
        View wrapper = convertView;

        // Child views are looked up only when a new row is inflated, and recycled rows reuse the
        // holder from their tag.
        if (wrapper == null) {
            wrapper = inflater.inflate(R.layout.message_lounge_list_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.wrapper = wrapper;
            viewHolder.profileImage = (ProfileView) wrapper.findViewById(R.id.iv_lounge_item_profile);
            viewHolder.lastTime = (TextView) wrapper.findViewById(R.id.tv_lounge_last_time);
            viewHolder.name = (TextView) wrapper.findViewById(R.id.tv_lounge_name);
            viewHolder.lastMessage = (TextView) wrapper.findViewById(R.id.tv_lounge_last_message);

            wrapper.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) wrapper.getTag();
        }

        Baskia.load(context,
                viewHolder.profileImage,
                message.profile_image,
                R.drawable.person_image_empty);
        viewHolder.name.setText(message.name);
        // The stored text is decrypted with the key and IV string resources on every bind.
        viewHolder.lastMessage.setText(
                AesCipher.decrypt(
                        context.getString(R.string.aes_secret_key),
                        context.getString(R.string.aes_initial_vector),
                        message.message));
        viewHolder.lastTime.setText(DateFormatter.getCreatedTime(context, message.created_date));

        // Called on every bind so that a recycled row's typeface and colors are always
        // overwritten.
        applyReadStyle(viewHolder, isUnread(message));

        return viewHolder.wrapper;
    }

    public void setLetters(ArrayList<ChatMessage> items) {
        // Swaps the reference only, so notifyDataSetChanged is needed for the list to redraw.
        this.items = items;
    }

    private boolean isUnread(final ChatMessage message) {
        // Only read_state 1 gives true, and 0 or any other value gives false.
        return message.read_state == 1 ? true : false;
    }

    private void applyReadStyle(final ViewHolder viewHolder, final boolean unreadState) {
        Resources r = context.getResources();

        // Both branches set the name typeface, the message color and the time color, so no style
        // leaks between rows. A null typeface with a style selects the default family in that
        // style.
        if (unreadState) {
            viewHolder.name.setTypeface(null, Typeface.NORMAL);
            viewHolder.lastMessage.setTextColor(r.getColor(R.color.message_lounge_unread_text_color));
            viewHolder.lastTime.setTextColor(r.getColor(R.color.message_lounge_unread_text_color));
        } else {
            viewHolder.name.setTypeface(null, Typeface.BOLD);
            viewHolder.lastMessage.setTextColor(r.getColor(R.color.black));
            viewHolder.lastTime.setTextColor(r.getColor(R.color.message_lounge_last_time_text_color));
        }
    }

    /**
     * Cached child views of one thread row.
     */
    private static class ViewHolder {
        public TextView name;
        public TextView lastMessage;
        public TextView lastTime;
        public ProfileView profileImage;
        public View wrapper;
    }
}
