/*
 * Base for the email sign-up form. Subclasses track five non-empty fields through updateFieldValid
 * and allFieldsFilled, then call register. After UserApi.register succeeds, it logs in with the
 * same email and password. When the response parses to a user, it clears the form and posts a
 * UserHolder for LaunchActivity. The spinner shown before registering stays up through the login
 * call and is hidden on any error or once login answers, so onCreate must run first to create it.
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
import com.taldaro.model.UserProfile;
import com.taldaro.event.EventBus;
import com.taldaro.travalloon.R;
import com.taldaro.view.ImmersiveSpinnerDialog;

public abstract class SignUpBaseFragment extends BaseFragment {
    /**
     * Subclass field indexes must stay below this count.
     */
    private static final int FIELD_COUNT = 5;
    /**
     * Values for the gender argument of register, available to subclasses.
     */
    protected static final String GENDER_MALE = "male";
    protected static final String GENDER_FEMALE = "female";

    private Context context;
    private boolean[] fieldValid = new boolean[FIELD_COUNT];
    private ImmersiveSpinnerDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        progressDialog = new ImmersiveSpinnerDialog(context);
    }

    /**
     * Returns false at the first false flag and true only when all five are true. For example,
     * four filled fields and one empty one gives false.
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

    protected void updateFieldValid(int index, String fieldValue) {
        fieldValid[index] = !TextUtils.isEmpty(fieldValue);
    }

    /**
     * No format checks happen here. When offline, a toast appears before any spinner is shown.
     */
    protected void register(final String email, final String password, String firstName, String lastName, String gender) {
        if (NetworkUtils.isConnected(context)) {
            showProgress();
            UserApi.register(context, email, password, firstName, lastName, gender, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int status, String data) {
                    ApiRequests.handleRESTError(context, status);
                    hideProgress();
                }

                @Override
                public void onSuccess(String data) {
                    // The spinner is still showing here; loginWithEmail hides it.
                    loginWithEmail(email, password);
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    private void loginWithEmail(final String email, final String password) {
        if (NetworkUtils.isConnected(context)) {
            UserApi.login(context, email, password, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int status, String data) {
                    ApiRequests.handleRESTError(context, status);
                    hideProgress();
                }

                @Override
                public void onSuccess(String data) {
                    hideProgress();
                    final UserProfile user = SocialParser.parseUser(data);
                    // A null parse result leaves the form as it is and posts nothing.
                    if (user != null) {
                        clearInputs();
                        EventBus.post(new UserHolders.UserHolder(user));
                    }
                }
            });
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            // Hides the spinner that register showed, since no login callback will run.
            hideProgress();
        }
    }

    protected abstract void clearInputs();

    protected void showProgress() {
        // Like hideProgress, this has no isAdded check.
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
