/*
 * Base for Facebook sign-in. handleFacebookToken turns a Graph response into a UserProfile,
 * registers it with UserApi, then logs it in and hands the parsed server user to the subclass
 * through onLoginResult. A registration that fails with status 1012 also goes on to login. One
 * spinner, created in onCreate, is shown at registration and hidden on any error or after login,
 * so onCreate must run before these methods. The class also offers entry as a browsing user and a
 * sign-in date update whose result is ignored.
 */
package com.taldaro.launch.login.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.GraphResponse;
import com.taldaro.BaseFragment;
import com.taldaro.device.NetworkUtils;
import com.taldaro.container.ContainerActivity;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.SocialParser;
import com.taldaro.api.UserApi;
import com.taldaro.model.UserProfile;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;

public abstract class AuthBaseFragment extends BaseFragment {

    private Context context;
    private ImmersiveSpinnerDialog progressDialog;

    /**
     * A null profile does nothing. When offline, a toast appears before any spinner is shown.
     */
    private void registerUser(final UserProfile user) {
        if (user != null) {
            if (NetworkUtils.isConnected(context)) {
                showProgress();
                UserApi.register(context, user, new ApiRequests.ResponseCallback() {
                    @Override
                    public void onError(int status, String data) {
                        // Login hides the spinner later, so it is not hidden on this path.
                        if (status == 1012) { // 이미 존재하는 계정 - 로그인을 하자
                            loginWithUser(user);
                        } else {
                            ApiRequests.handleRESTError(context, status);
                            hideProgress();
                        }
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The spinner stays up across the register and login calls; loginWithUser
                        // hides it.
                        loginWithUser(user);
                    }
                });
            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    protected void showProgress() {
        // The isAdded check keeps the dialog from being shown or dismissed once the fragment has
        // left its activity.
        if (isAdded() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores "0" through UserPrefs.set, the same single value ResetPasswordActivity reads back. It
     * then opens ContainerActivity and finishes the host activity.
     */
    protected void enterAsBrowser() {
        //유저정보 create
        UserPrefs.set(context, "0");

        //container 실행
        Intent intent = new Intent(getActivity(), ContainerActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Both fields are tied to the activity present when onCreate runs.
        progressDialog = new ImmersiveSpinnerDialog(context);
    }

    protected void handleFacebookToken(GraphResponse response) {
        final UserProfile user = new UserProfile(response);
        // An account is created only when the Graph response gave an email. Otherwise the subclass
        // decides what to do through onEmailMissing.
        if (!TextUtils.isEmpty(user.email)) {
            registerUser(user);
        } else {
            Toast.makeText(context, R.string.launch_signup_empty_email, Toast.LENGTH_LONG).show();
            onEmailMissing();
        }
    }

    protected void updateSignInDate(String userId) {
        if (NetworkUtils.isConnected(context)) {
            // Both outcomes are ignored; only the offline case is reported, with a toast.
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

    private void loginWithUser(final UserProfile user) {
        if (NetworkUtils.isConnected(context)) {
            UserApi.login(context, user, new ApiRequests.ResponseCallback() {
                @Override
                public void onError(int status, String data) {
                    ApiRequests.handleRESTError(context, status);
                    hideProgress();
                }

                @Override
                public void onSuccess(String data) {
                    hideProgress();
                    // Empty response data hides the spinner without calling onLoginResult, so the
                    // subclass hears nothing.
                    if (!TextUtils.isEmpty(data)) {
                        UserProfile user = SocialParser.parseUser(data);
                        onLoginResult(true, user);
                    }
                }
            });
        } else {
            // Hides the spinner that registerUser showed, since no callback will run.
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            hideProgress();
        }
    }

    /**
     * Called here only with success true, after a non-empty response is parsed. The user may still
     * be null.
     */
    protected abstract void onLoginResult(boolean success, UserProfile user);

    protected abstract void onEmailMissing();
}
