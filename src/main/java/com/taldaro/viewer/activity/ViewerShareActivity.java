/*
 * Posts the captured share photo with a user-written caption to the signed-in user's Facebook
 * photos. onCreate shows the image and starts a publish-permission login. The result comes back
 * through onActivityResult, goes to callbackManager and reaches FacebookLoginCallback, which then
 * fetches the user's name and profile picture. Tapping share uploads the caption and file bytes
 * with a Graph request. The progress dialog is shown when a login or upload starts and hidden when
 * each one finishes.
 */
package com.taldaro.viewer.activity;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taldaro.AppConstants;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.Baskia;
import com.taldaro.wrapper.CrashReporter;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewerShareActivity extends Activity implements View.OnClickListener {

    /**
     * Created once per activity; it carries login results from onActivityResult to the callback
     * registered on loginManager.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private ImageButton shareButton;
    private EditText messageEdit;
    private TextView nameText;
    private ImageView pictureView;
    private ImmersiveSpinnerDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewer_sns_facebook);

        progressDialog = new ImmersiveSpinnerDialog(this);

        loginManager = LoginManager.getInstance();

        callbackManager = CallbackManager.Factory.create();
        // Registered before requestPublishPermissions runs below, so the first login result
        // already has a receiver.
        loginManager.registerCallback(callbackManager, new FacebookLoginCallback());

        shareButton = (ImageButton) findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.tv_my_name);
        pictureView = (ImageView) findViewById(R.id.iv_my_picture);
        messageEdit = (EditText)findViewById(R.id.edt_message);

        ((ImageView) findViewById(R.id.iv_captured_photo)).setImageURI(Uri.parse(AppConstants.SHARE_CAPTURE_FILE));

        if (getIntent() != null) {
            // Prefills the caption from the launching intent's "subject" extra; the user can edit
            // it before sharing.
            messageEdit.setText(getIntent().getStringExtra("subject"));
        }

        requestPublishPermissions();

        AnalyticsTracker.init(this);
        CrashReporter.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Logs out of Facebook on every destroy, so each new visit to this screen starts a fresh
        // login.
        loginManager.logOut();

        AnalyticsTracker.release(this);
        CrashReporter.release(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded, so a cancelled login reaches FacebookLoginCallback.onCancel.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the publish-permission login with the spinner showing; when offline it only shows an
     * error toast, so no dialog is left open.
     */
    private void requestPublishPermissions() {
        if (NetworkUtils.isConnected(this)) {
            showProgress();
            loginManager.logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
        }
        else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_share) {
            sharePhoto();
        } else if (id == R.id.btn_cancel) {
            finish();
        }
    }

    private void sharePhoto() {
        if (NetworkUtils.isConnected(this)) {
            // Without a current token the photo is not posted; the login is started again and the
            // user must tap share once more.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                showProgress();
                GraphRequest request = GraphRequest.newPostRequest(accessToken, "me/photos", null, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Only an error-free response closes the screen; on error the screen stays
                        // open with the caption intact, and the spinner is hidden in both cases.
                        if (response.getError() == null) {
                            ViewerShareActivity.this.finish();
                        }
                        hideProgress();
                    }
                });
                // Parameters are built when share is tapped, so they carry the caption as edited
                // at that moment.
                request.setParameters(createPhotoParams());
                request.executeAsync();
            } else {
                requestPublishPermissions();
            }
        }
        else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    private Bundle createPhotoParams() {
        Bundle params = new Bundle();
        try {
            params.putString("name", messageEdit.getText().toString());
            // If reading the file throws, the exception is only printed and the bundle goes out
            // with the name but no picture.
            params.putByteArray("picture", FileUtils.readFileToByteArray(new File(AppConstants.SHARE_CAPTURE_FILE)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return params;
    }

    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onCancel() {
            hideProgress();
        }

        @Override
        public void onError(FacebookException error) {
            hideProgress();
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // A login that succeeds without publish_actions starts another login request, so the
            // user is asked again until it is granted or they cancel.
            if (!loginResult.getAccessToken().getPermissions().contains("publish_actions")) {
                requestPublishPermissions();
            }
            else {
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject user, GraphResponse response) {
                        if (response.getError() == null) {
                            try {
                                // A missing "name" field throws before either view changes; a
                                // missing "id" still leaves the name shown.
                                nameText.setText(user.getString("name"));

                                // Builds the small profile-picture URL from the user id and hands
                                // it to Baskia.load for pictureView.
                                String url = String.format("https://graph.facebook.com/%s/picture?type=small", user.getString("id"));
                                Baskia.load(getApplicationContext(), pictureView, url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Hides the spinner started by requestPublishPermissions whether or not
                        // the profile request failed.
                        hideProgress();
                    }
                });
                request.executeAsync();
            }
        }
    }

    /**
     * Both progress helpers check isShowing, so repeated login attempts or calls after a dismissal
     * do nothing extra.
     */
    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
