/*
 * Turns a have-been response into the values a subclass displays, and puts a network check in
 * front of the share and add screens. handleResponse reads four values from one response string
 * and hands them to showDestinations: the place list, a total shown as text, and the country and
 * destination counts. The counts it passes there are what a subclass later gives to
 * formatInformText, shareHaveBeen and addHaveBeen.
 */
package com.taldaro.profile.activity;

import android.content.Intent;
import android.widget.Toast;

import com.taldaro.api.HaveBeenParser;
import com.taldaro.dashboard.activity.DashboardHaveBeenAddActivity;
import com.taldaro.dashboard.activity.DashboardHaveBeenGuideActivity;
import com.taldaro.dashboard.activity.DashboardHaveBeenShareActivity;
import com.taldaro.device.NetworkUtils;
import com.taldaro.model.Destination;
import com.taldaro.profile.ProfileConstants;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * Base of the visited-places map: parses the places response, words the counts, and opens the
 * share and add screens of the dashboard's have-been part.
 */
public abstract class AbsProfileHaveBeenMapActivity extends TraceCompatActivity {

    protected abstract void showDestinations(ArrayList<Destination> destinationList, String totalDest,
                                             int countryCount, int destCount);

    /**
     * The parameters take countries first, but the cities text is the first format argument. Each
     * count both picks the plural form and fills it in, so a count of 1 and a count of 3 select
     * different wording.
     */
    protected String formatInformText(int countryCount, int destCount) {
        String countries = getResources().getQuantityString(R.plurals.profile_havebeen_country, countryCount, countryCount);
        String cities = getResources().getQuantityString(R.plurals.profile_havebeen_city, destCount, destCount);
        return getString(R.string.profile_havebeen_info, cities, countries);
    }

    protected void handleResponse(String response) {
        // Each parser reads the whole response on its own. The total is turned into a string only
        // so it can be displayed.
        showDestinations(HaveBeenParser.parseHaveBeenCities(response),
                String.valueOf(HaveBeenParser.parseHaveBeenTotalCount(response)),
                HaveBeenParser.parseHaveBeenCountryCount(response),
                HaveBeenParser.parseHaveBeenDestinationCount(response));
    }

    /**
     * With no place yet, the guide opens instead of the share screen.
     */
    protected void shareHaveBeen(int destCount) {
        if (NetworkUtils.isConnected(this)) {
            startActivity(new Intent(this, destCount > 0
                    ? DashboardHaveBeenShareActivity.class : DashboardHaveBeenGuideActivity.class));
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    protected void addHaveBeen(int destCount) {
        if (NetworkUtils.isConnected(this)) {
            Intent intent = new Intent(this, DashboardHaveBeenAddActivity.class);
            // The add screen gets the current destination count under dest_count. Its result
            // returns to onActivityResult with REQ_HAVEBEEN_ADD_CITY.
            intent.putExtra("dest_count", destCount);
            startActivityForResult(intent, ProfileConstants.REQ_HAVEBEEN_ADD_CITY);
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
