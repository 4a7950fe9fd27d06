/*
 * Supplies one row per entry of a JSON array of countries to an Android list, showing each
 * country's flag image, name and first currency. getView inflates a row only when no recycled view
 * is given, and keeps the row's child views in a ViewHolder stored as the view's tag. bindRow then
 * fills that holder from the JSON object at the same position, loading the flag through
 * AssetLoader from a relative path built from the entry's "cca2" value.
 */
package com.taldaro.viewer.view.travel;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.cache.AssetLoader;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyListAdapter extends BaseAdapter {
    private static final String CURRENCY_DIR_NAME = "currency";
    private static final String FLAG_DIR_NAME = "icon_flag_fine";
    /**
     * Joins the two folder names with separators and adds a trailing one, giving
     * "currency/icon_flag_fine/" on Android, so a file name can be appended directly.
     */
    private static final String FLAG_DIR_PATH = CURRENCY_DIR_NAME + File.separator+  FLAG_DIR_NAME + File.separator;

    private Context context;
    private LayoutInflater inflater;
    private JSONArray countries;

    public CurrencyListAdapter(Context context, JSONArray countries){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.countries = countries;
    }

    @Override
    public int getCount() {
        // A null array is treated as an empty list instead of failing.
        return countries == null? 0 : countries.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the position holds no JSON object, because the exception is only
        // logged.
        JSONObject country = null;
        try {
            country = countries.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return country;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Passing attachToRoot false lets the list attach the row itself; recycled views skip both
        // the inflation and the findViewById lookups.
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.viewer_currency_drop_list, parent, false);

            holder = new ViewHolder();
            holder.wrapper = convertView;
            holder.countryFlag = (ImageView) convertView.findViewById(R.id.iv_country_flag);
            holder.countryName = (TextView) convertView.findViewById(R.id.tv_country_name);
            holder.currencyName = (TextView) convertView.findViewById(R.id.tv_currency_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindRow(holder, position);

        return holder.wrapper;
    }

    private void bindRow(ViewHolder holder, int position){
        try {
            JSONObject country = this.countries.getJSONObject(position);
            holder.countryName.setText(country.getString("name"));
            // Only the first element of the entry's "currency" array is shown. A missing key stops
            // binding at that point, so later fields keep whatever the recycled row held.
            holder.currencyName.setText(country.getJSONArray("currency").getString(0));
            holder.countryFlag.setImageDrawable(getCountryFlagDrawable(country.getString("cca2")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Drawable getCountryFlagDrawable(String countryName){
        // For a code "KR" this yields "currency/icon_flag_fine/icon_KR.png".
        String relativePath = String.format("%sicon_%s.png", FLAG_DIR_PATH, countryName);
        return AssetLoader.getDrawable(this.context, relativePath);
    }

    private class ViewHolder {
        public View wrapper;
        public ImageView countryFlag;
        public TextView countryName;
        public TextView currencyName;
    }
}
