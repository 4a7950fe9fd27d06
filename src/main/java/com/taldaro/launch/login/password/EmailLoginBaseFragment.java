/*
 * Base for the email login form. Subclasses record which of their two fields are non-empty through
 * updateFieldValid and read allFieldsFilled to enable their button, then call loginWithEmail. That
 * method checks the email format and logs in behind a spinner. When the response parses to a user,
 * it updates the sign-in date, clears the form and posts a UserHolder that
 * LaunchActivity.onUserLogin receives. onCreate must run first, since it stores the context and
 * creates the spinner.
 */
package com.taldaro.launch.login.password;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldaro.BaseFragment;
import com.taldaro.device.NetworkUtils;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.UserHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.model.UserProfile;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.view.ImmersiveSpinnerDialog;

public abstract class EmailLoginBaseFragment extends BaseFragment {
    private static final int FIELD_COUNT = 2;
    private Context context;
    /**
     * Indexed by the subclass's field constants, which must stay below FIELD_COUNT.
     */
    private boolean[] fieldValid = new boolean[FIELD_COUNT];
    private ImmersiveSpinnerDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        progressDialog = new ImmersiveSpinnerDialog(context);
    }

    /**
     * Returns false at the first false flag and true only when both flags are true.
     */
    protected boolean allFieldsFilled() {
        boolean filled = false;
        for (int i = 0; i< FIELD_COUNT; i++) {
            if (!fieldValid[i]) {
                filled = fieldValid[i];
                break;
            }
            filled = fieldValid[i];
        }
        return filled;
    }

    /**
     * An index of FIELD_COUNT or more throws ArrayIndexOutOfBoundsException.
     */
    protected void updateFieldValid(int index, String fieldValue) {
        fieldValid[index] = !TextUtils.isEmpty(fieldValue);
    }

    protected void loginWithEmail(final String email, final String password) {
        // An email that fails isValidEmail stops here, with no request and no spinner.
        if (InputValidator.isValidEmail(context, email)) {
            if (NetworkUtils.isConnected(context)) {
                showProgress();
                UserApi.login(context, email, password, new ApiRequests.ResponseCallback() {
                    @Override
                    public void onError(int status, String data) {
                        ApiRequests.handleRESTError(context, status);
                        hideProgress();
                    }

                    @Override
                    public void onSuccess(String data) {
                        hideProgress();
                        if (!TextUtils.isEmpty(data)) {
                            final UserProfile user = SocialParser.parseUser(data);
                            if (user != null) {
                                // The date update runs without being waited on, and its result is
                                // ignored. The form is cleared before the UserHolder is posted.
                                updateSignInDate(user.id);
                                clearInputs();
                                EventBus.post(new UserHolders.UserHolder(user));
                            }
                        }
                    }
                });
            } else {
                // No spinner was shown on this path, so there is nothing to hide.
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void updateSignInDate(String userId) {
        if (NetworkUtils.isConnected(context)) {
            // Both callbacks are empty; the update's outcome is never reported.
            UserApi.updateSignInDate(context, userId, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int status, String data) {

                }

                @Override
                public void onSuccess(String data) {

                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called only after a successful login that parsed to a non-null user.
     */
    protected abstract void clearInputs();

    protected void showProgress() {
        // Unlike AuthBaseFragment, there is no isAdded check, so this acts even after the fragment
        // is detached.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
