/*
 * Builds the notification settings list from two parallel lists, labels and preference keys,
 * filled at the positions named in NotificationConstants. One row position therefore picks both
 * its text and its key. Each row shows the label and a checkbox whose state is read from
 * NotificationPreferences for that key, and the checkbox carries the key as its tag. Rows are
 * recycled through a ViewHolder stored in the row's tag.
 */
package com.taldaro.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldaro.fcm.NotificationPreferences;
import com.taldaro.setting.NotificationConstants;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class NotificationSettingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Both lists are indexed by the same position and must hold matching entries in the same
	 * order.
	 */
	private ArrayList<String> labels;
	private ArrayList<String> keys;

	public NotificationSettingAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		labels = buildLabels();
		keys = buildKeys();
	}

	private ArrayList<String> buildLabels() {
		ArrayList<String> items = new ArrayList<String>();
		// ArrayList.add(index, item) accepts an index only up to the current size, so these calls
		// work because the constants run from 0 to 8 in ascending order. A gap would throw
		// IndexOutOfBoundsException, and inserting out of order would shift earlier entries.
		items.add(NotificationConstants.MYQUESTION_ANSWER, getLabel(R.string.setting_myquestion_answer));
		items.add(NotificationConstants.MYQUESTION_LIKE, getLabel(R.string.setting_myquestion_like));
		items.add(NotificationConstants.MYANSWER_LIKE, getLabel(R.string.setting_myanswer_like));
		items.add(NotificationConstants.MYBOOKMARK_ANSWER, getLabel(R.string.setting_mybookmark_answer));
		items.add(NotificationConstants.MYTAG_QUESTION, getLabel(R.string.setting_mytag_question));
		items.add(NotificationConstants.MYANSWER_OTHERANSWERS, getLabel(R.string.setting_myanswer_otheranswers));
		items.add(NotificationConstants.DIRECT_MESSAGE, getLabel(R.string.setting_direct_message));
		items.add(NotificationConstants.MINGLE_POST_MENTION, getLabel(R.string.setting_mingle_post_mention));
		items.add(NotificationConstants.MINGLE_COMMENT_MENTION, getLabel(R.string.setting_mingle_comment_mention));
		return items;
	}

	private ArrayList<String> buildKeys() {
		ArrayList<String> items = new ArrayList<String>();
		// Each key is the preference name that isChecked reads for the row at the same position.
		items.add(NotificationConstants.MYQUESTION_ANSWER, "setting:notification:myquestion:answer");
		items.add(NotificationConstants.MYQUESTION_LIKE, "setting:notification:myquestion:like");
		items.add(NotificationConstants.MYANSWER_LIKE, "setting:notification:myanswer:like");
		items.add(NotificationConstants.MYBOOKMARK_ANSWER, "setting:notification:mybookmark:answer");
		items.add(NotificationConstants.MYTAG_QUESTION, "setting:notification:mytag:question");
		items.add(NotificationConstants.MYANSWER_OTHERANSWERS, "setting:notification:myanswer:otheranswers");
		items.add(NotificationConstants.DIRECT_MESSAGE, "setting:notification:directmessage");
		items.add(NotificationConstants.MINGLE_POST_MENTION, "setting:notification:mingle:post:mention");
		items.add(NotificationConstants.MINGLE_COMMENT_MENTION, "setting:notification:mingle:comment:mention");
		return items;
	}

	public int getCount() {
		return labels != null ? labels.size() : 0;
	}

	public String getItem(int position) {
		return labels != null ? labels.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String content = labels.get(position);
		String value = keys.get(position);

		ViewHolder holder;
		View view = convertView;
		if (null == view) {
			view = inflater.inflate(R.layout.setting_notification_list_item, parent,
					false);

			holder = new ViewHolder();
			holder.wrapper = view;
			holder.contents = view.findViewById(R.id.tv_notification_contents);
			holder.checkBox = view.findViewById(R.id.cb_notification_status);
			// The holder is kept on the row so that a recycled view skips the findViewById
			// lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.contents.setText(content);
		// The tag is reset on every bind because a recycled checkbox still carries the key of the
		// row it showed before.
		holder.checkBox.setTag(value);
		holder.checkBox.setChecked(isChecked(value));
		return holder.wrapper;
	}

	private class ViewHolder {
		public View wrapper;
		public TextView contents;
		public CheckBox checkBox;
	}

	private String getLabel(int resId) {
		return context.getString(resId);
	}

	private boolean isOnValue(final String value) {
		// Only "1" counts as on. A null, empty or "0" value leaves the box unchecked.
		return !TextUtils.isEmpty(value) ? value.equals(NotificationConstants.ALLOW_NOTIFICATION) : false;
	}

	private boolean isChecked(final String key) {
		String value = NotificationPreferences.get(context, key);
		return isOnValue(value);
	}
}
