/*
 * Binds a list of ChatMessage objects to chat-room rows and reuses each row through a ViewHolder
 * stored in the row's tag. For each position, getView decrypts the message text with the key and
 * IV string resources and formats the creation time. It then styles the row as the current user's
 * or another sender's by comparing the message's user_id with the string from UserPrefs. Own
 * messages are right-aligned with the avatar hidden. Other messages are left-aligned with a
 * clickable avatar whose tag holds the message, so onClick can open that sender's profile.
 */
package com.taldaro.message.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaro.media.DateFormatter;
import com.taldaro.model.ChatMessage;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.crypto.AesCipher;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * May be null: getCount then reports 0 and getItem returns null.
     */
    private ArrayList<ChatMessage> items;
    private LayoutInflater inflater;

    public MessageAdapter(final Context context, final ArrayList<ChatMessage> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public ChatMessage getItem(final int position) {
        // The position must lie in 0..size-1, since ArrayList.get throws for any other index.
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ChatMessage message = getItem(position);
        // isMine drives every style choice below, and UserPrefs.get is called again on each bind.
        final boolean isMine = isMyUserId(message.user_id);

        ViewHolder holder;
        View wrapper = convertView;

        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            wrapper = inflater.inflate(R.layout.message_chatroom_list_item, parent, false);
            holder = new ViewHolder();

            holder.wrapper = wrapper;
            holder.profileImage = (ProfileView) wrapper.findViewById(R.id.iv_chat_profile_image);
            holder.contents = (TextView) wrapper.findViewById(R.id.tv_chat_contents);
            holder.time = (TextView) wrapper.findViewById(R.id.tv_chat_time);

            wrapper.setTag(holder);
        } else {
            holder = (ViewHolder) wrapper.getTag();
        }

        // Every property below is set on each bind, because a recycled row keeps whatever the
        // previous message left on it.
        Baskia.load(
                context,
                holder.profileImage,
                message.profile_image,
                R.drawable.person_image_empty);

        holder.profileImage.setVisibility(isMine ? View.GONE : View.VISIBLE);
        // The message is stored on the avatar so onClick can tell which sender was tapped, and it
        // is reset on each bind so it matches the current position after recycling.
        holder.profileImage.setTag(message);
        holder.profileImage.setOnClickListener(this);

        // The stored message text is decrypted with the key and IV string resources before
        // display.
        holder.contents.setText(
                AesCipher.decrypt(
                        context.getString(R.string.aes_secret_key),
                        context.getString(R.string.aes_initial_vector),
                        message.message));

        holder.time.setText(DateFormatter.getCreatedTime(context, message.created_date));

        // Each of these sets both the mine and other branches explicitly, so a row recycled from
        // the other side is fully restyled.
        alignLayout(holder.wrapper, isMine);
        applyBubbleStyle(holder, isMine);
        applyTimeAlignment(holder, isMine);

        return holder.wrapper;
    }

    @Override
    public void onClick(final View view) {
        // Only avatar taps are handled, and any other view id falls through the switch.
        final int memberImage = R.id.iv_chat_profile_image;
        final ChatMessage chatMessage = (ChatMessage) view.getTag();

        switch (view.getId()) {
            case memberImage:
                // The numeric user_id is passed as its decimal string, together with the sender's
                // name.
                ProfileHelper.showProfile(context, Integer.toString(chatMessage.user_id), chatMessage.name);
                break;
        }
    }

    /**
     * Replaces only the list reference, so call notifyDataSetChanged afterwards for the list to
     * redraw.
     */
    public void setLetters(ArrayList<ChatMessage> items) {
        this.items = items;
    }

    private void applyBubbleStyle(final ViewHolder holder, boolean isMine) {
        Resources r = context.getResources();

        if (isMine) {
            holder.contents.setBackgroundResource(R.drawable.message_chatroom_my_message);
            holder.contents.setTextColor(r.getColor(R.color.white));
            holder.contents.setLinkTextColor(r.getColor(R.color.white));
        } else {
            holder.contents.setBackgroundResource(R.drawable.message_chatroom_other_message);
            holder.contents.setTextColor(r.getColor(R.color.black));
            holder.contents.setLinkTextColor(r.getColor(R.color.message_chatroom_other_message_link_text_color));
        }
    }

    private void applyTimeAlignment(final ViewHolder holder, boolean isMine) {
        Resources r = context.getResources();
        // The cast requires the time view's parent to be a LinearLayout, and any other parent type
        // throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.time.getLayoutParams();
        int leftRightMargin = (int) r.getDimension(R.dimen.message_chatroom_chat_leftright_padding);
        int leftPadding = (int) r.getDimension(R.dimen.message_chatroom_chat_time_padding);

        if (isMine) {
            // With a margin dimension of, for example, 12px, the params become (0, 0, 12, 0), and
            // padding is cleared in case the row last showed another sender's message.
            layoutParams.setMargins(0, 0, leftRightMargin, 0);
            layoutParams.gravity = Gravity.RIGHT;
            holder.time.setLayoutParams(layoutParams);
            holder.time.setGravity(Gravity.RIGHT);
            holder.time.setPadding(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(leftRightMargin, 0, 0, 0);
            layoutParams.gravity = Gravity.LEFT;
            holder.time.setLayoutParams(layoutParams);
            holder.time.setGravity(Gravity.LEFT);
            // Other senders get the left margin plus an extra left padding from a separate
            // dimension.
            holder.time.setPadding(leftPadding, 0, 0, 0);
        }
    }

    private void alignLayout(final View convertView, final boolean isMine) {
        // Only a LinearLayout root gets its gravity changed, and any other root type is left as it
        // is.
        if (convertView != null && convertView instanceof LinearLayout) {
            LinearLayout myLayout = (LinearLayout) convertView;
            if (isMine) {
                myLayout.setGravity(Gravity.RIGHT);
            } else {
                myLayout.setGravity(Gravity.LEFT);
            }
        }
    }

    private boolean isMyUserId(final int user_id){
        final String userId = UserPrefs.get(context);
        // Compares as strings, so a stored "42" matches user_id 42, but "042" would not.
        return userId.equals(Integer.toString(user_id));
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    private static class ViewHolder {
        public TextView time;
        public TextView contents;
        public ProfileView profileImage;
        public View wrapper;
    }


}
