/*
 * List adapter for the category picker. Each row shows a category name, bold for the selected
 * position, and optionally an expiry date taken from a map keyed by category. Two resource flags
 * read at construction decide whether names are masked and whether expiry dates are shown. The
 * date map is supplied separately through setExpireDate.
 */
package com.taldaro.store;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.activation.ActivationApi;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {
    protected ArrayList<String> categories;
    protected LayoutInflater inflater;
    /**
     * -1 matches no row, so no name is shown bold.
     */
    protected int selectedPosition = -1;
    protected boolean showExpireInDialog = false;
    protected boolean hideAccessCode = false;
    protected HashMap<String, String> expireDates;

    public CategoryAdapter(Context context, ArrayList<String> categories, int selectedPosition) {
        init(context, categories);
        this.selectedPosition = selectedPosition;
    }

    private void init(Context context, ArrayList<String> categories) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
        showExpireInDialog = context.getResources().getBoolean(R.bool.show_expire_in_dialog);
        hideAccessCode = context.getResources().getBoolean(R.bool.hide_access_code);
    }

    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    public Object getItem(int position) {
        return categories != null ? categories.get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows keep their old state, so every branch below sets text and typeface
        // explicitly.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.store_category_dialog, parent, false);
        }

        String category = categories.get(position);
        TextView tvCategory = (TextView) convertView.findViewById(R.id.tv_category);

        TextView tvExpireDate;

        // When masking, only the first five characters remain, so ABCDEFGH is shown as ABCDE***.
        tvCategory.setText(hideAccessCode ? category.substring(0, 5) + "***" : category);

        if (position == selectedPosition) {
            tvCategory.setTypeface(null, Typeface.BOLD);
        } else {
            tvCategory.setTypeface(null, Typeface.NORMAL);
        }

        if (showExpireInDialog) {
            tvExpireDate = (TextView) convertView.findViewById(R.id.tv_expire);
            if (expireDates != null && !TextUtils.isEmpty(expireDates.get(category))) {
                String expireDate = expireDates.get(category);
                // An expired value X is shown as Expired on X; any other value is shown as it is.
                if (ActivationApi.isExpired(expireDate)) {
                    tvExpireDate.setText(String.format("Expired on %s", expireDate));
                } else {
                    tvExpireDate.setText(expireDate);
                }
            } else {
                // Clearing the text keeps a recycled row from showing another category's date.
                tvExpireDate.setText(null);
            }
        }

        return convertView;
    }

    /**
     * Replaces the map reference; rows pick it up the next time getView runs.
     */
    public void setExpireDate(HashMap<String, String> expireDates) {
        this.expireDates = expireDates;
    }
}
