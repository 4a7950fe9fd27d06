/*
 * Supplies a list widget with one row per InformItem, each row showing the item's title and value
 * in two text views. Rows are inflated once and then reused through a ViewHolder kept in the row's
 * tag, so scrolling only rebinds the text and skips repeated view lookups.
 */
package com.taldaro.vallooncard.menu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.model.InformItem;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class InformationAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private ArrayList<InformItem> items;

    public InformationAdapter(Context context, ArrayList<InformItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows rather than failing on size().
        return null == items ? 0 : items.size();
    }

    @Override
    public InformItem getItem(int position) {
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InformItem item = getItem(position);

        ViewHolder holder;
        // Only a new row needs inflating and lookups; a recycled row already carries the holder
        // that was stored in its tag when it was first built.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.vallooncard_information_item, parent, false);

            holder = new ViewHolder();
            holder.wrapper = convertView;
            holder.title = (TextView) convertView.findViewById(R.id.tv_information_title);
            holder.contents = (TextView) convertView.findViewById(R.id.tv_information_contents);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(item.title);
        holder.contents.setText(item.value);
        // The wrapper is the same view as convertView, so returning it hands back the bound row.
        return holder.wrapper;
    }

    private static class ViewHolder {

        public View wrapper;

        public TextView title;

        public TextView contents;
    }
}
