/*
 * Feeds a list of categories to an AdapterView, and reports a huge fixed count so the list seems
 * to repeat the categories without end. Both getItem and getView turn any position into an item
 * index with position modulo the item count. getView reuses row views through a holder stored in
 * the view tag. It shows the category whose index equals selectedIndex in bold, and picks the logo
 * from a url, a bundled resource id or a default drawable.
 */
package com.taldaro.read.logocategory;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.model.Category;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;

import java.util.ArrayList;

public class CategoryLogoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Cached size of items at construction; later changes to the list do not update it, and the
     * modulo in getItem and getView divides by it.
     */
    private int itemCount;
    private ArrayList<Category> items;
    /**
     * Index into items, not an adapter position, because getView compares it against position
     * modulo itemCount.
     */
    private int selectedIndex;
    // Large count so the list appears to scroll endlessly; positions wrap around the items.
    private static final int MAX_ITEM_COUNT = 100000;

    public CategoryLogoAdapter(Context context, ArrayList<Category> items, int selectedIndex) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        itemCount = items.size();
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return MAX_ITEM_COUNT;
    }

    @Override
    public Category getItem(int position) {
        // With 5 items, position 12 maps to 12 % 5 = 2, so the same category repeats every
        // itemCount positions.
        int pos = position % itemCount;
        return items != null ? items.get(pos) : null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the raw position, so repeated copies of one category get different ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;
        // Wraps the position the same way getItem does.
        final int pos = position % itemCount;
        String categoryName = items.get(pos).title;
        String url = items.get(pos).logo;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.store_logo_category_dialog, parent, false);
            holder = new CategoryHolder();
            holder.wrapper = convertView;
            holder.category = (TextView) convertView.findViewById(R.id.tv_category);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_category_logo);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        // Bold or normal is set on every bind, because a recycled view may still carry the bold
        // style of the row it showed before.
        holder.category.setTypeface(null, pos == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
        holder.category.setText(categoryName);

        // Logo choice: a non-empty url goes to Baskia.load; otherwise a resourceId other than -1
        // is shown; otherwise the default drawable is used.
        if(TextUtils.isEmpty(url)) {
            if (items.get(pos).resourceId != -1) {
                holder.logo.setImageResource(items.get(pos).resourceId);
            } else {
                holder.logo.setImageResource(R.drawable.category_list_logo_default);
            }
        } else {
            // The default drawable is passed along with the url.
            Baskia.load(context, holder.logo, url, R.drawable.category_list_logo_default);
        }

        return holder.wrapper;
    }

    /**
     * Caches the looked-up child views so recycled rows skip findViewById.
     */
    private static class CategoryHolder {
        public ImageView logo;
        public View wrapper;
        public TextView category;
    }

}
