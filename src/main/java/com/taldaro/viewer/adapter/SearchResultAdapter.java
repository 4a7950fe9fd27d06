/*
 * Lists search hits as single TextView rows showing a page label and the matched text, with a memo
 * icon on note results. Results are swapped in through setItems, and a null list counts as empty
 * until then.
 */
package com.taldaro.viewer.adapter;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.db.SearchResult;
import com.taldaro.util.ColorUtils;
import com.taldaro.viewer.BookConfig;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<SearchResult> results;
    private Drawable memoIcon;

    public SearchResultAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        memoIcon = ColorUtils.getDrawable(context, R.drawable.viewer_search_row_memo_item);
    }

    private String formatPageLabel(int pageNo, String searchText) {
        // pageNo is 0-based, as in the page counter. Example: with BEGINNING_PAGE 5, page 5 is
        // labelled "p.2", page 4 is "p.1" and page 3 is "Preview".
        if (pageNo + 1 < BookConfig.BEGINNING_PAGE) {
            return "Preview - " + searchText;
        } else {
            // Equals (pageNo + 1) - (BEGINNING_PAGE - 1), so the first page past the preview
            // range, where pageNo + 1 equals BEGINNING_PAGE, is p.1.
            return "p." + (pageNo - (BookConfig.BEGINNING_PAGE - 2)) + " - " + searchText;
        }
    }

    @Override
    public int getCount() {
        return (results == null) ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return (results == null) ? null : results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResult row = results.get(position);
        TextView view = null;

        // A missing or non-TextView recycled view is replaced by a freshly inflated row.
        if (convertView == null || !(convertView instanceof TextView)) {
            view = (TextView)inflater.inflate(R.layout.viewer_infl_search_row, null);
            convertView = view;
        }
        else {
            view = (TextView)convertView;
        }

        // Rows of type 101 get the memo icon
        if (row.type == SearchResult.TYPE_NOTE) {
            view.setCompoundDrawablesWithIntrinsicBounds(memoIcon, null, null, null);
        }
        else {
            // Other rows clear the icon, since a recycled view may still carry it from a note row.
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        view.setText(formatPageLabel(row.page, row.text));
        convertView.setTag(view);
        return view;
    }

    /**
     * Keeps a reference to the given list rather than a copy and does not call
     * notifyDataSetChanged, so callers must refresh the list view.
     */
    public void setItems(ArrayList<SearchResult> items) {
        results = items;
    }
}
