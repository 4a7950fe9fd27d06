/*
 * Backs a spinner of converter categories or units and renders each string as HTML. The closed
 * view is inflated fresh on each call, using one of two layouts chosen by type. Dropdown rows are
 * recycled through a holder, and only the row equal to the value given to setCurrent is enabled.
 */
package com.taldaro.dashboard.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class ConverterSpinnerAdapter extends BaseAdapter {
    public final static int TYPE_CATEGORY = 1;
    public final static int TYPE_UNIT = 2;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    private String selectedValue;
    private int type;

    public ConverterSpinnerAdapter(Context context, ArrayList<String> list, int type) {
        inflater = LayoutInflater.from(context);
        this.items = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 0 both for a match at index 0 and when the name is absent or the list is empty, so
     * callers always get a valid first index.
     */
    public int getIndexByName(String name) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                String data = items.get(i);

                if (data != null && data.equals(name)) {
                    return i;
                }
            }
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View wrapper;

        // Any type other than TYPE_CATEGORY falls through to the unit layout.
        if (TYPE_CATEGORY == type) {
            wrapper = inflater.inflate(R.layout.dashboard_converter_selected_category, parent, false);
        } else {
            wrapper = inflater.inflate(R.layout.dashboard_converter_selected_unit, parent, false);
        }

        TextView text = (TextView) wrapper.findViewById(R.id.tv_unit_converter_category_item);
        // fromHtml renders markup inside the item strings instead of showing the tags as text.
        text.setText(Html.fromHtml(items.get(position)));

        return wrapper;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        String unit = items.get(position);
        SpinnerHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dashboard_converter_dropdown_item, parent, false);

            holder = new SpinnerHolder();

            holder.wrapper = convertView;
            holder.name = (TextView) convertView.findViewById(R.id.tv_unit_converter_category_item);

            convertView.setTag(holder);
        } else {
            holder = (SpinnerHolder) convertView.getTag();
        }

        // While selectedValue is null, no row is enabled.
        holder.wrapper.setEnabled(unit.equals(selectedValue));
        holder.name.setText(Html.fromHtml(unit));

        return convertView;
    }

    public ArrayList<String> getList() {
        return items;
    }

    public void setCurrent(String unit) {
        this.selectedValue = unit;
    }

    /**
     * Only swaps the reference; the spinner redraws after notifyDataSetChanged.
     */
    public void setList(ArrayList<String> items) {
        this.items = items;
    }

    private class SpinnerHolder {
        public TextView name;
        public View wrapper;
    }

}
