/*
 * Base activity that asks the server whether the user has enough mileage before a subclass goes
 * on, with a spinner dialog shown while the request runs. A subclass calls checkMileageAndStart
 * and gets onMileageChecked(true) on success or onMileageChecked(false) on the not-enough status.
 * Other error statuses go to the shared REST handler with no callback. The dialog is created in
 * onCreate.
 */
package com.taldaro.mingle;

import android.os.Bundle;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.media.ToastHelper;
import com.taldaro.device.NetworkUtils;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.TraceCompatActivity;

public abstract class AbsMingleTypeActivity extends TraceCompatActivity {
    private ImmersiveSpinnerDialog progressDialog;

    protected abstract void onMileageChecked(boolean enough);

    protected void checkMileageAndStart() {
        // When offline, only a toast appears: no spinner and no onMileageChecked.
        if (!NetworkUtils.isConnected(this)) {
            ToastHelper.networkError(this);
            return;
        }

        showProgress();
        UserApi.checkAvailableMileage(this, UserPrefs.get(this), new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // The subclass callback runs before the spinner is dismissed.
                onMileageChecked(true);
                hideProgress();
            }

            @Override
            public void onError(int status, String error) {
                // 1040: not enough mileage
                if (status == 1040) {
                    onMileageChecked(false);
                } else {
                    // The subclass gets no callback for these statuses.
                    ApiRequests.handleRESTError(getApplicationContext(), status);
                }
                hideProgress();
            }
        });
    }


    protected void hideProgress() {
        // The null check makes this a no-op before onCreate has run.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until this runs, showProgress and hideProgress do nothing.
        progressDialog = new ImmersiveSpinnerDialog(this);
    }


}
