/*
 * Lists countries from a JSON array and shows each one's country name, currency and flag. A
 * CountryInfo is built from the array entry for each row on demand. Flags come from app assets, at
 * a path made from a fixed prefix, the flag code and ".png". setCountries supplies both the array
 * and a map of currency names that getCurrencyName looks up. Before setCountries is called, the
 * count is zero and lookups return null.
 */
package com.taldaro.dashboard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.cache.AssetLoader;
import com.taldaro.model.CountryInfo;
import com.taldaro.travalloon.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class CurrencyAdapter extends BaseAdapter {
    private final static String FLAG_ICON_PREFIX = "currency/icon_flag_fine/icon_";
    protected JSONArray countries;
    protected HashMap<String, String> currencyNames;
    private Context context;
    private LayoutInflater inflater;

    public CurrencyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    private Drawable getFlagDrawable(String name) {
        // For example, flag "abc" gives "currency/icon_flag_fine/icon_abc.png".
        String path = String.format("%s%s.png", FLAG_ICON_PREFIX, name);
        return AssetLoader.getDrawable(context, path);
    }

    @Override
    public int getCount() {
        return countries != null ? countries.length() : 0;
    }

    @Override
    public CountryInfo getItem(int position) {
        try {
            // A new CountryInfo is built on every call. It is null when the entry is not a JSON
            // object.
            return new CountryInfo(countries.getJSONObject(position));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    public String getCurrencyName(String currency_key) {

        if (currencyNames != null) {
            // Returns null for a key the map does not hold.
            return currencyNames.get(currency_key);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryInfo countryInfo = getItem(position);
        CurrencyHolder holder;

        // A new row inflates its views once and keeps them in a tagged holder; recycled rows reuse
        // that holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dashboard_currency_drop_list, parent, false);
            holder = new CurrencyHolder();
            holder.flag = (ImageView) convertView.findViewById(R.id.iv_country_flag);
            holder.country = (TextView) convertView.findViewById(R.id.tv_country_name);
            holder.currency = (TextView) convertView.findViewById(R.id.tv_currency_name);

            convertView.setTag(holder);

        } else {
            holder = (CurrencyHolder) convertView.getTag();
        }

        holder.country.setText(countryInfo.country);
        holder.currency.setText(countryInfo.currency);
        holder.flag.setImageDrawable(getFlagDrawable(countryInfo.flag));

        return convertView;
    }

    public void setCountries(JSONArray countries, HashMap<String, String> currencyNames) {
        this.countries = countries;
        this.currencyNames = currencyNames;
    }

    private class CurrencyHolder {
        public ImageView flag;
        public TextView country;
        public TextView currency;
    }


}
