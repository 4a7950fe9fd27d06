/*
 * List adapter that shows each string of a given list as one row of the account options layout,
 * reusing recycled row views.
 */
package com.taldaro.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> items;

	public AccountListAdapter(Context context, ArrayList<String> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public int getCount() {
		// A null list yields zero rows, so the list view never asks getView for an item.
		return items != null ? items.size() : 0;
	}

	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String content = items.get(position);

		View view = convertView;
		if (null == view) {
			// A new row is inflated only when no recycled view is offered. attachToRoot is false
			// because the list attaches the row itself.
			view = inflater.inflate(R.layout.account_list_item, parent, false);
		}

		areAllItemsEnabled();

		TextView contents = view.findViewById(R.id.tv_account_content);
		contents.setText(content);

		return view;
	}
}
