/*
 * Builds a table of conversion rates from a JSON asset named by a string resource. onCreate
 * creates empty collections and starts a background task that fills the category list, the
 * per-category item names and the per-item rate lists. onRatesLoaded then fires on the main
 * thread. Getters return empty or null results until that callback. Number formatting helpers turn
 * rates into display text.
 */
package com.taldaro.dashboard;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taldaro.travalloon.R;
import com.taldaro.cache.AssetLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExchangeRateFragment extends Fragment {

    /**
     * Item names grouped by category name.
     */
    private HashMap<String, ArrayList<String>> ratesByCategory;

    /**
     * Category names in load order.
     */
    private ArrayList<String> categoryNames;

    /**
     * Rates keyed by item name.
     */
    private HashMap<String, CurrencyRate> rateMap;

    private DecimalFormat decimalFormat;

    /**
     * Keys are the capitalized category IDs, so a lookup must use the same form; an unknown key
     * returns null.
     */
    protected ArrayList<String> getRatesForCategory(String category) {
        return ratesByCategory != null ? ratesByCategory.get(category) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        decimalFormat = new DecimalFormat("###,###.###");
        categoryNames = new ArrayList<>();
        ratesByCategory = new HashMap<>();
        rateMap = new HashMap<>();
        new RateLoadTask().execute();
    }

    protected abstract void onRatesLoaded();

    protected ArrayList<String> getCategoryNames() {
        return categoryNames;
    }

    /**
     * 1234.5 becomes "1,234.5". A large value such as 1.0E7 is written as "1.0E7" by
     * String.valueOf, which Double.parseDouble accepts, giving "10,000,000".
     */
    protected String formatRate(double value) {
        return formatNumber(String.valueOf(value));
    }

    protected String formatNumber(String source) {
        if (source != null && source.length() > 0 && decimalFormat != null) {
            try {
                double value = Double.parseDouble(source.replace(",", ""));
                source = decimalFormat.format(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return source;
    }

    /**
     * A position at or beyond the number of loaded categories returns null, which is what happens
     * before loading finishes.
     */
    protected ArrayList<String> getCategoryRatesAt(int position) {
        if (categoryNames != null && categoryNames.size() > position) {
            return getRatesForCategory(categoryNames.get(position));
        }
        return null;
    }

    /**
     * This returns the stored list itself, so a caller that changes it alters the shared rate
     * table.
     */
    protected ArrayList<Double> getRateValues(String currencyName) {
        if (rateMap != null && rateMap.get(currencyName) != null) {
            return rateMap.get(currencyName).rates;
        }
        return null;
    }

    public class RateLoadTask extends AsyncTask<Void, Void, Void> {

        private FragmentActivity activity;
        private String assetName;

        /**
         * onPreExecute runs on the main thread, so the activity and asset name are captured while
         * the fragment is attached and before the background work starts.
         */
        @Override
        protected void onPreExecute() {
            activity = getActivity();
            assetName = getString(R.string.dashboard_converter_assets);
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject content = AssetLoader.getJSON(activity, assetName);
            parseCategories(content);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onRatesLoaded();
        }

        /**
         * The asset holds a "category_list" of IDs. Each ID names an object with a "list" of item
         * names plus one numeric array per name. A JSONException stops the remaining categories
         * but keeps the ones already added. rateMap is shared, so an item name repeated across
         * categories keeps the later rates.
         */
        private void parseCategories(JSONObject content) {
            try {
                JSONArray keyList = content.getJSONArray("category_list");
                if (keyList == null || keyList.length() <= 0) {
                    return;
                }

                int numCategories = keyList.length();
                for (int i =0; i < numCategories; i++) {
                    ArrayList<String> rateNameList = new ArrayList<>();

                    String cateGoryId = keyList.getString(i);
                    JSONObject category = content.getJSONObject(cateGoryId);

                    JSONArray currencyNames = category.getJSONArray("list");

                    for (int j =0; j < currencyNames.length(); j++) {
                        String name = currencyNames.getString(j);
                        CurrencyRate rate = new CurrencyRate(name, parseRateList(category, name));
                        rateNameList.add(name);
                        rateMap.put(name, rate);
                    }

                    // StringUtils.capitalize only uppercases the first letter, so "length" is
                    // stored as "Length" in both collections.
                    ratesByCategory.put(StringUtils.capitalize(cateGoryId), rateNameList);
                    categoryNames.add(StringUtils.capitalize(cateGoryId));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A missing array yields an empty list, and a non-numeric entry stops the list at that
         * point.
         */
        private ArrayList<Double> parseRateList(JSONObject category, String name) {
            ArrayList<Double> rates = new ArrayList<>();
            try {
                JSONArray list = category.getJSONArray(name);
                int numRates = list.length();
                for (int i = 0; i < numRates; i++) {
                    rates.add(list.getDouble(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rates;
        }
    }

    public static class CurrencyRate {
        public String name;
        public ArrayList<Double> rates;

        public CurrencyRate(String name, ArrayList<Double> rates) {
            this.name = name;
            this.rates = rates;
        }
    }
}
