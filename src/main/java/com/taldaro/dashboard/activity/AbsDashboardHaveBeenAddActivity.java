/*
 * Base for screens that list and search the cities a user has been to. It fetches pages and search
 * results through UserApi, parses them with HaveBeenParser and hands them to the subclass through
 * onHaveBeenCities and onSearchResults. A spinner dialog created in onCreate is shown before each
 * request and dismissed by its callbacks. A busy flag, set by loadPage and checked with
 * inputLocked in canSubmit, blocks repeat submissions. Error 1011 clears the flag only after a 1.5
 * second cooldown, while other errors and empty responses clear it at once; offline calls show a
 * long network toast instead of requesting.
 */
package com.taldaro.dashboard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.HaveBeenParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.Destination;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

public abstract class AbsDashboardHaveBeenAddActivity extends TraceCompatActivity {
    private static final int COOLDOWN_MILLIS = 1500;// 1.5 seconds
    private ImmersiveSpinnerDialog progressDialog;
    /**
     * Set through markBusy and cleared only on the error and empty-response paths of
     * loadHaveBeenCities, either at once or after the cooldown.
     */
    private boolean busy = false;
    /**
     * Subclasses set this flag, and canSubmit refuses while it is true.
     */
    protected boolean inputLocked = false ;

    protected boolean canSubmit() {
        return !busy && !inputLocked;
    }

    protected void startCooldown() {
        // new Handler() binds to the calling thread's looper, so the reset runs on that thread
        // 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                busy = false;
            }
        }, COOLDOWN_MILLIS);
    }

    protected void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void showLoading() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void markBusy() {
        busy = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ImmersiveSpinnerDialog(this);
    }

    protected void loadHaveBeenCities(int pageIndex, int pageSize) {
        if (NetworkUtils.isConnected(this)) {
            // Expects the spinner to be showing already. loadPage shows it, and both callbacks
            // dismiss it.
            UserApi.requestHaveBeenCities(this, UserPrefs.get(this), pageIndex, pageSize,
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int errorCode, String response) {
                            // 1011 is not reported as an error: busy is released after the
                            // cooldown, and no error handler runs.
                            if (errorCode == 1011) {
                                startCooldown();
                            } else {
                                busy = false;
                                ApiRequests.handleRESTError(getApplicationContext(), errorCode);
                            }
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String response) {
                            // A non-empty body is parsed three times, for the cities, the total
                            // count and the level title, and the results go to the subclass. busy
                            // is left set on this path.
                            if (!TextUtils.isEmpty(response)) {
                                onHaveBeenCities(HaveBeenParser.parseHaveBeenCities(response),
                                        HaveBeenParser.parseHaveBeenTotalCount(response),
                                        HaveBeenParser.parseHaveBeenLevelTitle(response));
                            } else {
                                busy = false;
                            }

                            hideLoading();
                        }
                    });
        } else
            Toast.makeText(this, R.string.network_connection_error,
                    Toast.LENGTH_LONG).show();
    }

    protected void loadPage(int index) {
        if (NetworkUtils.isConnected(this)) {
            // Marked busy before the request, so canSubmit rejects new submissions until a
            // callback clears the flag.
            markBusy();
            showLoading();
            // Always asks for page 0 with index as the page size, so the list reloads from the
            // start: loadPage(40) requests the first 40 cities.
            loadHaveBeenCities(0, index);
        } else
            Toast.makeText(this, R.string.network_connection_error,
                    Toast.LENGTH_LONG).show();
    }

    protected void openShare(int totalCount) {
        if (NetworkUtils.isConnected(this)) {
            // With no cities to share, the call does nothing, not even a toast.
            if (totalCount > 0)
                startActivity(new Intent(this, DashboardHaveBeenShareActivity.class));
        } else
            Toast.makeText(this, R.string.network_connection_error,
                    Toast.LENGTH_LONG).show();
    }

    protected void searchCities(String query) {
        if(NetworkUtils.isConnected(this)) {
            showLoading();
            // New searches start at offset 0; searchHaveBeen takes other offsets for further
            // pages.
            searchHaveBeen(query, 0);
        } else Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
    }

    protected void showNoResultToast(int x, int y) {
        Toast toast = Toast.makeText(this, R.string.dashboard_havebeen_search_no_result,
                Toast.LENGTH_LONG);
        // x and y are pixel offsets from the top-left placement.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.show();
    }

    protected void searchHaveBeen(String condition, int offset) {
        if (NetworkUtils.isConnected(this)) {
            UserApi.requestHavebeenSearchResults(this, condition, UserPrefs.get(this), offset,
                    new ApiRequests.ResponseCallback() {
                        @Override
                        public void onError(int errorCode, String response) {
                            if (errorCode == 1011) {
                                // 1011 reaches the subclass as a null list rather than as an
                                // error, so onSearchResults must accept null.
                                onSearchResults((ArrayList<Destination>)null);
                            } else ApiRequests.handleRESTError(getApplicationContext(), errorCode);
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String response) {
                            onSearchResults(HaveBeenParser.parseSearchHaveBeenCities(response));
                            hideLoading();
                        }
                    });
        } else Toast.makeText(this, R.string.network_connection_error,
                Toast.LENGTH_LONG).show();
    }

    protected abstract void onHaveBeenCities(ArrayList<Destination> cities,
                                             int totalCount, String level);

    protected abstract void onSearchResults(ArrayList<Destination> cities);

    protected boolean hasReachedEnd(final int offset, final int limit,
                                               final int total) {
        // True once the window reaches the total: offset 20, limit 20 and total 35 give 40 >= 35.
        // A total of 0 or less never counts as the end.
        return total > 0 && offset + limit >= total;
    }

}
