/*
 * Shows tag search matches as a non-focusable dropdown under a text field and reports the tag the
 * user taps. setTagList replaces the backing list and refreshes the rows. onLayoutChange limits
 * the list height to a dimension resource. A tapped row passes its tag to the TagSelectListener
 * and dismisses the popup. The width is the screen width minus four times a spacing dimension.
 */
package com.taldaro.profile.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;

import java.util.ArrayList;

public class TagSearchPopup extends PopupWindow implements View.OnLayoutChangeListener {

    private LayoutInflater inflater;
    private TagSearchAdapter adapter;
    private TagSelectListener tagListener;
    /**
     * Read by TagSearchAdapter on every getCount and getItem call; setTagList replaces it by
     * reference.
     */
    private ArrayList<String> tags;
    private ListView listView;
    /**
     * Height limit in pixels, read from ask_tag_search_list_height.
     */
    private final int maxHeight;

    public TagSearchPopup(Context context) {
        super(context);
        // Not focusable, so the text field keeps input focus while the list is shown; touches
        // outside dismiss it.
        super.setFocusable(false);
        super.setOutsideTouchable(true);
        Resources res = context.getResources();
        Drawable divider = res.getDrawable(R.drawable.ask_tag_search_result_list_divider);
        maxHeight = (int) res.getDimension(R.dimen.ask_tag_search_list_height);
        inflater = LayoutInflater.from(context);
        tags = new ArrayList<>();
        adapter = new TagSearchAdapter();
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setDivider(divider);
        listView.setDividerHeight(1);
        listView.addOnLayoutChangeListener(this);
        // Draws the pressed and selected row state.
        listView.setSelector(R.drawable.ask_register_tag_search_list_item_bg);
        setWidth(getWidth(context, res));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(res.getDrawable(R.drawable.ask_register_tag_search_list_popup_bg));
        setContentView(listView);
    }

    /**
     * This two-argument overload computes a width and does not report the width set on the popup.
     * Example: a 1080 px screen with 16 px spacing gives 1080 - 16*4 = 1016 px.
     */
    public final int getWidth(Context context, Resources res) {
        return ScreenUtils.getWidth(context) - ((int) res.getDimension(R.dimen.ask_register_activity_spacing) * 4);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (listView != null) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Compares the list's bottom coordinate with the limit, e.g. a bottom of 800 with a
            // 500 px limit sets the height to 500.
            if (bottom > maxHeight) {
                params.height = maxHeight;
            }
            listView.setLayoutParams(params);
        }
    }

    public void setOnTagListener(TagSelectListener listener) {
        this.tagListener = listener;
    }

    /**
     * A null list shows no rows, since the adapter treats null as empty.
     */
    public void setTagList(ArrayList<String> tags) {
        this.tags = tags;
        adapter.notifyDataSetChanged();
    }

    public interface TagSelectListener {
        void onTagSelected(String tag);
    }

    public class TagSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tags != null ? tags.size() : 0;
        }

        @Override
        public String getItem(int position) {
            return tags != null ? tags.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(final int position, View convertView, ViewGroup parent) {
            TagSearchViewHolder viewHolder = null;
            final String tag = getItem(position);

            // A new row inflates the item layout and caches its views in a holder; a recycled row
            // gets the holder back from the tag set below.
            if (convertView == null) {
                View view = inflater.inflate(R.layout.ask_register_tag_list_item, parent, false);
                viewHolder = new TagSearchViewHolder();
                viewHolder.wrapperView = view;
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_tag_name);
            } else {
                viewHolder = (TagSearchViewHolder) convertView.getTag();
            }

            viewHolder.wrapperView.setTag(viewHolder);
            viewHolder.wrapperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setOnTagListener must run
                    // before any row can be tapped; TagFollowingAddActivity sets it right after
                    // construction.
                    tagListener.onTagSelected(tag);
                    dismiss();
                }
            });

            viewHolder.nameView.setText(tag);

            return viewHolder.wrapperView;
        }

        public class TagSearchViewHolder {
            public View wrapperView;
            public TextView nameView;
        }
    }
}
