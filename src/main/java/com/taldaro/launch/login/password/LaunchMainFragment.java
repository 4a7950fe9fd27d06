/*
 * First launch screen, with Facebook, email login, email sign-up and browse buttons. Email login
 * and sign-up replace it with their form fragment on the back stack, and browse calls
 * enterAsBrowser. Facebook login goes through LoginManager with a CallbackManager set up in
 * onViewCreated, and activity results reach that manager through onActivityResult. A successful
 * login triggers a Graph "me" request whose response goes to handleFacebookToken. The resulting
 * login posts a UserHolder for LaunchActivity to store.
 */
package com.taldaro.launch.login.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taldaro.device.NetworkUtils;
import com.taldaro.m.model.UserHolders;
import com.taldaro.model.UserProfile;
import com.taldaro.event.EventBus;
import com.taldaro.launch.login.LaunchActivity;
import com.taldaro.launch.login.LaunchConstants;
import com.taldaro.travalloon.R;

import java.util.Arrays;

public class LaunchMainFragment extends AuthBaseFragment implements View.OnClickListener {
    /**
     * This fragment's own copy, set in onViewCreated, separate from the base class's private
     * context set in onCreate.
     */
    private Context context;
    private LoginManager loginManager;
    private CallbackManager callbackManager;

    private void loginWithFacebook() {
        if (NetworkUtils.isConnected(context)) {
            // Passing the fragment sends the login activity result back to this fragment's
            // onActivityResult.
            loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onLoginResult(boolean success, UserProfile user) {
        if (success && user != null) {
            // The sign-in date is updated in the background. The post reaches
            // LaunchActivity.onUserLogin, which saves the user and finishes the activity.
            updateSignInDate(user.id);
            EventBus.post(new UserHolders.UserHolder(user));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handed to the callback manager; all others stop here.
        if (resultCode == Activity.RESULT_OK) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_facebook:
                loginWithFacebook();
                break;

            // Added to the back stack, so LoginFormFragment's back arrow pops back to this screen.
            case R.id.btn_login_email:
                ((LaunchActivity)getActivity()).replaceFragment(LaunchConstants.LOGIN, new LoginFormFragment(), true);
                break;

            // Also added to the back stack, so back returns here from the sign-up form.
            case R.id.btn_signup_email:
                ((LaunchActivity)getActivity()).replaceFragment(LaunchConstants.SIGNUP, new SignUpFormFragment(), true);
                break;

            case R.id.tv_launch_browse:
                enterAsBrowser();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.launch_main, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        context = getActivity();
        Button facebook = (Button) v.findViewById(R.id.btn_facebook);
        facebook.setOnClickListener(this);
        // Builds with is_build_type_zh set to true hide the Facebook button, leaving email and
        // browse.
        if (getResources().getBoolean(R.bool.is_build_type_zh)) {
            facebook.setVisibility(View.GONE);
        }
        v.findViewById(R.id.btn_login_email).setOnClickListener(this);
        v.findViewById(R.id.btn_signup_email).setOnClickListener(this);
        v.findViewById(R.id.tv_launch_browse).setOnClickListener(this);
        loginManager = LoginManager.getInstance();
        // A new CallbackManager is created each time the view is created, and onActivityResult
        // forwards to whichever one is current.
        callbackManager = CallbackManager.Factory.create();
        loginManager.registerCallback(callbackManager, new FacebookLoginCallback());
    }

    @Override
    protected void onEmailMissing() {
        // Reached when the Graph response has no email. It starts the same Facebook login again
        // with the same permissions.
        loginWithFacebook();
    }

    @Override
    public String getScreenName() {
        return "Launch";
    }

    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // facebook api logged in
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), (jsonObject, response) -> {
                // A Graph error only shows the network toast; no account call is made.
                if (response.getError() == null) {
                    LaunchMainFragment.this.handleFacebookToken(response);
                } else {
                    Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
                }
            });
            Bundle parameters = new Bundle();
            // Fields requested from the Graph "me" request; UserProfile is built from this
            // response.
            parameters.putString("fields", "id,email,first_name,last_name,gender,locale");
            request.setParameters(parameters);
            // Runs asynchronously; the lambda above runs when the response arrives.
            request.executeAsync();
        }

        /**
         * A cancelled Facebook login leaves the screen unchanged.
         */
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
            // Any Facebook error is shown as the network error toast.
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
