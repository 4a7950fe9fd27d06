/*
 * List adapter for suggested tags that colors a tag with the primary color when the selected list
 * contains it, and black otherwise. setTags and setSelectTags replace the list references and do
 * not call notifyDataSetChanged, so visible rows change only when the list is next rebound.
 */
package com.taldaro.mingle.register.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.travalloon.R;

import java.util.ArrayList;

/**
 * Adapter for suggested tag list
 */
public class TagSuggestAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> tags;
    private ArrayList<String> selectedTags;

    /**
     * Stored as the row's tag so getView can reuse it for a recycled view.
     */
    private static class TagHolder {

        public View wrapper;
        public TextView tag;
    }

    public TagSuggestAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tags = new ArrayList<>();
        this.selectedTags = new ArrayList<>();
    }

    @Override
    public int getCount() {
        int count = 0;

        if (tags != null) {
            count = tags.size();
        }

        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagHolder holder;
        String tag = getItem(position);

        if (convertView == null) {
            holder = new TagHolder();
            holder.wrapper = inflater.inflate(R.layout.mingle_suggest_tag_item, parent, false);
            holder.tag = (TextView)holder.wrapper.findViewById(R.id.tv_suggest_tag);
            holder.wrapper.setTag(holder);
        } else {
            holder = (TagHolder)convertView.getTag();
        }

        // Matching uses equals on the tag text. The color is set on every bind because a recycled
        // row keeps its previous color.
        if (selectedTags.contains(tag)) {
            holder.tag.setTextColor(context.getResources().getColor(R.color.primary));
        } else {
            holder.tag.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.tag.setText(tag);

        return holder.wrapper;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up on the next bind.
     */
    public void setSelectTags(ArrayList<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public String getItem(int position) {
        String item = null;

        // Returns null only when the tag list is null; position must be in range.
        if (tags != null) {
            item = tags.get(position);
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
