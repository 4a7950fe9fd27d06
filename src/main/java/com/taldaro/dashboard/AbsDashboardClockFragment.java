/*
 * Resolves the IANA timezone for a place and feeds minute ticks to a subclass that draws clocks.
 * loadTimezone first looks the endpoint URL up in CacheHelper and otherwise requests it, then
 * parses the JSON and hands the zone to onTimezoneReady along with the caller's index. The
 * minute-tick receiver calls onTimeChanged, and it must be registered and later unregistered on
 * the same Context. getCalendarAtOffset and formatAmPm help the subclass turn a zone into
 * displayed text.
 */
package com.taldaro.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.model.PlaceLocation;
import com.taldaro.cache.CacheHelper;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsDashboardClockFragment extends Fragment {

    /**
     * These values travel unchanged through loadTimezone to onTimezoneReady, so the subclass can
     * tell which of its two clocks a resolved zone belongs to.
     */
    protected static final int HOME_INDEX = 0;
    protected static final int DESTINATION_INDEX = 1;

    public abstract void onTimezoneReady(int index, String timezone);

    public abstract void onTimeChanged();

    protected void unregisterTimeTickReceiver(Context context) {
        // This must follow a matching register call, because Android throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(timeTickReceiver);
    }

    protected void registerTimeTickReceiver(Context context) {
        IntentFilter timeTickFilter = new IntentFilter();
        timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(timeTickReceiver, timeTickFilter);
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, which
     * is why it is registered at runtime and not in the manifest.
     */
    protected BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                onTimeChanged();
            }
        }
    };

    /**
     * Only the meridiem markers are lowercased, so "09:05 PM SAT" becomes "09:05 pm SAT"; a null
     * input is returned as null.
     */
    protected String formatAmPm(String dateStr) {
        return dateStr != null ? dateStr.replace("AM", "am").replace("PM", "pm") : dateStr;
    }

    /**
     * A response that is not JSON or has no timezoneId string only prints a stack trace, so the
     * subclass is not called and keeps its previous zone.
     */
    private void parseTimezoneResponse(String response, int index) {
        try {
            JSONObject object = new JSONObject(response);
            String timezone = object.getString("timezoneId");
            onTimezoneReady(index, timezone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null zone falls back to the device default. An offset of -90 moves the time back an hour
     * and a half, and Calendar rolls the date over when needed.
     */
    protected Calendar getCalendarAtOffset(String timezone, int offsetMinutes) {
        Calendar calendar = Calendar.getInstance();
        if (timezone == null) {
            calendar.setTimeZone(TimeZone.getDefault());
        } else {
            calendar.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        calendar.add(Calendar.MINUTE, offsetMinutes);
        return calendar;
    }

    protected void loadTimezone(PlaceLocation location, final int index) {
        final String url = ApiUrls.Endpoints.MiscEndpoints.timezone(location.lat, location.lng);
        // The cache key is the full URL, so each lat/lng pair is cached separately. On a cache
        // hit, onTimezoneReady runs synchronously before this method returns.
        String response = CacheHelper.get(getActivity(), url);
        if (response == null) {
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
                    parseTimezoneResponse(res, index);
                    // The response is cached only after parsing, so a body without timezoneId is
                    // still stored and is reparsed on later loads.
                    CacheHelper.set(getActivity(), url, res);
                }
            });
        } else {
            parseTimezoneResponse(response, index);
        }
    }
}
