/*
 * Supplies the data a currency converter screen needs. A background task reads a bundled country
 * list and maps each two-letter country code to its first listed currency, and flag icons are
 * loaded from assets by country code. An exchange rate between two currencies comes from a
 * three-day cache or from the network. The subclass receives both directions of the rate. onCreate
 * must run before the flag and formatting helpers, because it sets the context and the number
 * format they use. Both results reach the subclass through its abstract callbacks.
 */
package com.taldaro.dashboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.cache.AssetLoader;
import com.taldaro.cache.CacheHelper;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CurrencyFragmentBase extends Fragment {

    /**
     * The pattern groups thousands and keeps at most three decimals in the default locale's
     * symbols, so 1234567.8912 formats as "1,234,567.891".
     */
    private DecimalFormat decimalFormat;

    protected static final String FLAG_DIRECTORY = "currency/icon_flag_fine/";
    protected static final String COUNTRIES_FILE = "currency/countries.json";

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        decimalFormat = new DecimalFormat("###,###.###");
    }

    public Drawable getCountryFlag(String countryCode) {
        // The code is inserted as given, so "us" loads "currency/icon_flag_fine/icon_us.png". Case
        // matters for the asset path.
        String assetName = String.format("%sicon_%s.png", FLAG_DIRECTORY, countryCode);
        return AssetLoader.getDrawable(context, assetName);
    }

    /**
     * The asset is read and parsed in doInBackground, off the main thread. onPostExecute then
     * hands the array and map over on the main thread. As an inner class, the task uses the
     * fragment's context field.
     */
    public class CountryCurrencyTask extends AsyncTask<Void, Void, Void> {

        private HashMap<String, String> currencyByCountry;
        private JSONArray countriesArray;

        @Override
        protected Void doInBackground(Void... params) {
            countriesArray = AssetLoader.getJSONArray(context, COUNTRIES_FILE);
            currencyByCountry = parseCountryCurrencies(countriesArray);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onCurrencyInitialized(countriesArray, currencyByCountry);
        }

        /**
         * Any entry without a cca2 string, or with a missing or empty currency array, is skipped
         * with a stack trace. A repeated cca2 overwrites the earlier entry.
         */
        private HashMap<String, String> parseCountryCurrencies(JSONArray countries) {
            HashMap<String, String> currencyByCountry = new HashMap<>();
            for (int i = 0; i < countries.length(); i++) {
                try {
                    JSONObject country = countries.getJSONObject(i);
                    JSONArray currencies = country.getJSONArray("currency");
                    // Only the first currency is kept for countries that list several.
                    String currencyName = currencies.getString(0);
                    currencyByCountry.put(country.getString("cca2"), currencyName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return currencyByCountry;
        }
    }

    private void fetchCurrencyJson(final String url, final String currencyOne, final String currencyTwo) {
        UserApi.request(getActivity(), url, new ApiRequests.ResponseCallback() {
            @Override
            public void onError(int statusCode, String message) {
                ApiRequests.handleRESTError(getActivity(), statusCode);
            }

            @Override
            public void onSuccess(String res) {
                if (res == null) {
                    return;
                }
                notifyCurrencyRate(res, currencyOne, currencyTwo);
                // The body is cached only after the subclass has been notified, so a slow cache
                // write does not delay the display.
                CacheHelper.set(getActivity(), url, res);
            }
        });
    }

    protected void loadCurrencyData(String currencyOne, String currencyTwo) {
        String url = ApiUrls.Endpoints.MiscEndpoints.currency(currencyOne, currencyTwo);
        // 259200000 ms is three days (3 × 24 × 3600 × 1000), and it is passed to CacheHelper
        // together with the URL.
        String cached = CacheHelper.get(getActivity(), url, 259200000L);
        if (cached == null) {
            // With no cached copy and no network, only a toast is shown, and onCurrencyDataReady
            // is not called.
            if (NetworkUtils.isConnected(getActivity())) {
                fetchCurrencyJson(url, currencyOne, currencyTwo);
            } else {
                Toast.makeText(getActivity(), R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        } else {
            notifyCurrencyRate(cached, currencyOne, currencyTwo);
        }
    }

    public abstract void onCurrencyInitialized(JSONArray countries,
            HashMap<String, String> currencyByCountry);

    public abstract void onCurrencyDataReady(float rateOne2Two, float rateTwo2One);

    /**
     * The response is expected to look like {"rates": {"EUR": 0.9}}, with the rate keyed by
     * currencyTwo. A missing key or bad JSON leaves the rate at 0.
     */
    private float parseRate(String response, String currencyTwo) {
        float rate = 0;
        try {
            JSONObject object = new JSONObject(response);
            JSONObject rates = object.getJSONObject("rates");
            rate = (float) rates.getDouble(currencyTwo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rate;
    }

    /**
     * Grouping commas are stripped before reparsing, so already-formatted text such as "1,234.5"
     * stays stable. "1234567.12345" becomes "1,234,567.123", and text that cannot be parsed is
     * returned unchanged.
     */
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

    protected void notifyCurrencyRate(String response, String currencyOne, String currencyTwo) {
        float rateOne2Two = parseRate(response, currencyTwo);
        // The reverse rate is the reciprocal, so 0.8 gives 1.25. A rate of 0 gives float Infinity
        // here rather than an exception.
        float rateTwo2One = 1 / rateOne2Two;
        onCurrencyDataReady(rateOne2Two, rateTwo2One);
    }

    /**
     * This returns null when called before onCreate has created the format.
     */
    protected String formatDouble(double value) {
        if (decimalFormat != null) {
            try {
                return decimalFormat.format(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
