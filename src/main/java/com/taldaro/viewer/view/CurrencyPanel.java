/*
 * Supplies conversion rates to the CurrencyConverterView base. It reads a cached response for the
 * currency-pair URL first and asks TravelInfoApi for it only when nothing is cached. Either path
 * hands the response body to storeRate with the book code and then reports getBaseToKrw to the
 * listener, if one was given. A successful network response is written back to the cache under the
 * same URL, so the next call for that pair can skip the request.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.taldaro.cache.CacheHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.view.travel.TravelInfoApi;

/**
 * Currency converter that fetches rates through TravelInfoApi and caches each response by URL.
 */
public class CurrencyPanel extends CurrencyConverterView {

    /**
     * Kept from the constructor and used for cache access, connectivity checks and toasts.
     */
    private Context context;

    public CurrencyPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void fetchConversionRate(String fromCurrency, String toCurrency, OnCurrencyReadyListener callback) {
        String currencyUrl = TravelInfoApi.getCurrencyUrl(fromCurrency, toCurrency);

        // Cached currency used
        String cache = CacheHelper.get(context, currencyUrl, 259200000L);

        if (cache == null) {
            if (NetworkUtils.isConnected(context)) {
                fetchRateFromUrl(currencyUrl, fromCurrency, toCurrency, callback);

            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }

        } else {
            storeRate(cache, BookConfig.BOOK_CODE, fromCurrency, toCurrency);
            if (callback != null) {
                callback.onCurrencyReady(getBaseToKrw());
            }
        }
    }

    @Override
    protected void fetchRateFromUrl(final String currencyUrl, final String fromCurrency, final String toCurrency, final OnCurrencyReadyListener callback) {
        // Errors are handed to handleRESTError and leave the callback uncalled. A null success
        // body is dropped the same way.
        TravelInfoApi.requestCurrency(getContext(), currencyUrl, new TravelInfoApi.RestCallback() {
            @Override
            public void onError(int errorCode, String error) {
                TravelInfoApi.handleRESTError(getContext(), errorCode);
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    // The raw body is cached, not the stored rate, so a later fetchConversionRate
                    // for this pair replays it through storeRate exactly as here.
                    CacheHelper.set(context, currencyUrl, result);
                    storeRate(result, BookConfig.BOOK_CODE, fromCurrency, toCurrency);
                    if (callback != null) {
                        callback.onCurrencyReady(getBaseToKrw());
                    }
                }
            }
        });
    }

}
