/*
 * Backs an AdapterView list with TagSearchResult rows, each showing a tag and a post-count line.
 * getView uses the view holder pattern: it inflates a row only when no recycled view is passed in,
 * and it caches the row's two TextViews in the view's tag so that reused rows skip findViewById.
 * The count text comes from a singular or a plural string resource, and both are formatted with
 * the count.
 */
package com.taldaro.mingle.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.model.TagSearchResult;
import com.taldaro.media.InputValidator;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TagSearchResult> items;

    public SearchResultAdapter(Context context, ArrayList<TagSearchResult> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    private void setPostCountText(TextView post, int count) {
        // InputValidator.isSingular picks the resource; either way the count is passed as the
        // format argument.
        if (InputValidator.isSingular(count))
            post.setText(context.getString(R.string.ask_search_result_post, count));
        else
            post.setText(context.getString(R.string.ask_search_result_posts, count));
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // The item handed out is the tag string, not the TagSearchResult; with no list it is an
        // empty string.
        return items != null ? items.get(position).tag : "";
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows its position rather than its tag when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        String result = items.get(position).tag;
        // score arrives as a string and is parsed to int below, so a non-numeric score throws
        // NumberFormatException while the row is drawn.
        String count = items.get(position).score;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ask_search_list_item, parent, false);
            vh = new ViewHolder();
            vh.wrapper = convertView;
            vh.text = (TextView) convertView.findViewById(R.id.tv_ask_search_item_result);
            vh.post = (TextView) convertView.findViewById(R.id.tv_ask_search_item_post);
            // Storing the holder in the view's tag is what lets the else branch get it back from a
            // recycled view.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.text.setText(result);
        setPostCountText(vh.post, Integer.parseInt(count));
        return vh.wrapper;
    }

    private class ViewHolder {
        public View wrapper;
        public TextView text;
        public TextView post;
    }
}
