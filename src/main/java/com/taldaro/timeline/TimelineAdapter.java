/*
 * Turns each notification into a list row with a read or unread background, the sender's picture,
 * and a relative time. The message shows the sender's first name in its own color and size. Rows
 * are recycled through a view holder. Tapping the picture opens that user's profile, using the row
 * position stored on the view.
 */
package com.taldaro.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.model.Notification;
import com.taldaro.media.DateFormatter;
import com.taldaro.fcm.PushMessageParser;
import com.taldaro.profile.ProfileHelper;
import com.taldaro.travalloon.R;
import com.taldaro.view.ProfileView;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

/**
 * The Timeline adapter
 */
public class TimelineAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    private ArrayList<Notification> items;
    private Context context;

    public TimelineAdapter(
            Context context, ArrayList<Notification> items) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setTimeLineList(ArrayList<Notification> items) {
        // Only swaps the reference, so the caller must call notifyDataSetChanged afterwards.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Notification getItem(int position) {
        // Positions past the end give null instead of throwing.
        return items.size() > position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Notification item = getItem(position);
        ViewHolder holder;
        // A row is inflated once and reused; its holder, kept in the view's tag, saves repeated
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.timeline_list_item, parent, false);
            holder.wrapper = convertView;
            holder.profile = (ProfileView) convertView.findViewById(
                    R.id.iv_alarm_list_item_profile);
            holder.contents = (TextView)
                    convertView.findViewById(R.id.tv_alarm_list_item_contents);
            holder.time = (TextView)
                    convertView.findViewById(R.id.tv_alarm_list_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A read value of 0 gets the unread background; any other value gets the read one.
        setReadBackground(holder.wrapper, item.read);

        Baskia.load(context, holder.profile, item.user_image, R.drawable.person_image_empty);
        // The position is stored on the profile view for onClick and is reset on every bind
        // because rows are reused.
        holder.profile.setTag(position);
        holder.profile.setOnClickListener(this);
        holder.time.setText(DateFormatter.getCreatedTime(context, item.datetime));
        holder.contents.setText(buildMessageSpan(item));

        return holder.wrapper;
    }

    private void setReadBackground(View wrapper, int read) {
        if (read == 0) {
            wrapper.setBackgroundResource(R.drawable.timeline_item_unread_bg);
        } else {
            wrapper.setBackgroundResource(R.drawable.timeline_item_read_bg);
        }
    }

    private SpannableStringBuilder buildMessageSpan(Notification item) {
        String message = PushMessageParser.getMessage(context, item.type, item.first_name);
        // Both spans cover the first occurrence of first_name: if it starts at index 4 and is 3
        // characters long, color and size apply from 4 up to 7.
        int start = message.indexOf(item.first_name);
        int end = start + item.first_name.length();
        Resources res = context.getResources();
        SpannableStringBuilder builder = new SpannableStringBuilder(message);
        builder.setSpan(
                new ForegroundColorSpan(
                        res.getColor(R.color.timeline_name_text_color)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(
                new AbsoluteSizeSpan(
                        (int) res.getDimension(R.dimen.timeline_name_text_size)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onClick(View view) {
        // The tag set in getView gives the row position; only the profile picture's id is handled.
        Notification user = getItem((Integer) view.getTag());
        switch (view.getId()) {
            case R.id.iv_alarm_list_item_profile:
                ProfileHelper.showProfile(context, Integer.toString(user.user_id), user.user_name);
            default:
                break;
        }
    }

    private class ViewHolder {
        public ProfileView profile;
        public TextView contents;
        public TextView time;
        public View wrapper;
    }
}
