/*
 * Shows categories as a logo list that starts far from its top so it can scroll both ways. Each
 * tapped row is mapped back to a category index with position % count before the select or
 * long-click listener is called and the dialog closes. init loads the logo layout and finds the
 * list without using its category arguments. The parent receives null categories, and the
 * constructor then attaches CategoryLogoAdapter with the real list.
 */
package com.taldaro.read.lib;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldaro.model.Category;
import com.taldaro.read.logocategory.CategoryLogoAdapter;
import com.taldaro.store.CategoryDialog;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class CategoryListDialog extends CategoryDialog {

    private static final int LIST_OFFSET_BASE = 50000;

    public CategoryListDialog(Context context, ArrayList<Category> categories, int selected) {
        super(context, null, selected);
        listView.setAdapter(new CategoryLogoAdapter(this.context, categories, selected));

        setupList(categories.size());
    }

    @Override
    protected void init(Context context, ArrayList<String> categories, int selected) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store_logo_category_list);
        this.context = context;
        listView = (ListView)findViewById(R.id.category_list);
    }

    private void setupList(final int count) {
        // Start far into the list so it can be scrolled in both directions
        int listOffset = (count != 0) ? LIST_OFFSET_BASE /count*count : 0;
        // listOffset is the base rounded down to a multiple of count, so the first visible row
        // maps to category 0: with 7 categories, 50000 / 7 * 7 = 49994 and 49994 % 7 = 0. An empty
        // list uses 0, which avoids dividing by zero.
        listView.setSelectionFromTop(listOffset, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (selectListener != null) {
                    // With 7 categories, row 49996 gives 49996 % 7 = 2, the third category.
                    selectListener.onSelected(position % count);
                }
                dismiss();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                if (longClickListener != null) {
                    // Long clicks use the same modulo mapping and also close the dialog.
                    longClickListener.onLongClick(position % count);
                }
                dismiss();
                return false;
            }
        });
    }
}
