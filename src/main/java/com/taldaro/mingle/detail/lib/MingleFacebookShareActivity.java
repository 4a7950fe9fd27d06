/*
 * Screen where the user writes a message and posts the question from the launching intent to their
 * Facebook feed. Pressing share checks connectivity, shows the spinner and requests publish
 * permission through LoginManager. The login outcome comes back through onActivityResult, which
 * forwards it to the CallbackManager and so to FacebookLoginCallback. On success that callback
 * builds post parameters from the question, the optional answer and the typed text. It then sends
 * an async Graph request to me/feed and closes the screen once the post succeeds.
 */
package com.taldaro.mingle.detail.lib;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taldaro.model.Question;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.Baskia;
import com.taldaro.wrapper.CrashReporter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MingleFacebookShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the picture whenever the question has no images.
     */
    private static final String DEFAULT_IMAGE_URL = "http://www.tripshare.example/landing/img/icon_squared.png";

    private EditText shareText;

    private ImmersiveSpinnerDialog progressDialog;

    private LoginManager loginManager;
    private CallbackManager callbackManager;

    /**
     * Both are read from intent extras in onCreate; question is dereferenced without null checks
     * throughout, while answer may be null.
     */
    private Question question;
    private Question answer;

    /**
     * With a title, the question body becomes the description. Without one, getShareName already
     * uses the body, so the answer's text is used instead, or null when there is no answer.
     */
    private String getDescription() {
        String description;

        if (!TextUtils.isEmpty(question.title)) {
            description = question.contents;
        } else {
            description = answer != null ? answer.contents : null;
        }

        return description;
    }

    /**
     * The title wins when non-empty, so a question titled "Rome?" is shared as "Rome?", while an
     * empty title falls back to the body.
     */
    private String getShareName() {
        String shareName = question.contents;

        if (!TextUtils.isEmpty(question.title)) {
            shareName = question.title;
        }

        return shareName;
    }

    /**
     * Takes the first image even if that entry is an empty string, while onCreate shows a preview
     * only for a non-empty one.
     */
    private JSONObject buildPostParams() {
        String image = DEFAULT_IMAGE_URL;

        if (question.images != null && question.images.size() > 0) {
            image = question.images.get(0);
        }

        JSONObject postParams = new JSONObject();

        try {
            postParams.put("message", shareText.getText().toString());
            postParams.put("name", getShareName());
            postParams.put("caption", "tripshare.example");
            // When the description is null, org.json's put removes the key, so the post is sent
            // without a description.
            postParams.put("description", getDescription());
            postParams.put("link", question.short_url);
            postParams.put("picture", image);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postParams;
    }

    private void shareToFacebook() {
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            return;
        }

        showProgress();

        // The result arrives later in FacebookLoginCallback, and the spinner shown above stays up
        // until that callback hides it.
        loginManager.logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
    }

    /**
     * The null check covers calls before onCreate creates the dialog, and the showing check stops
     * a second show.
     */
    protected void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Publish permission was not granted: ask for it again
            if (!loginResult.getAccessToken().getPermissions().contains("publish_actions")) {
                // Re-entering shareToFacebook checks connectivity again and starts another
                // permission request; the spinner is already up, so showProgress does nothing.
                shareToFacebook();
                return;
            }

            GraphRequest postRequest = GraphRequest.newPostRequest(
                loginResult.getAccessToken(),
                "me/feed",
                buildPostParams(),
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // On a Graph error the screen stays open so the user can press share
                        // again, and the spinner is hidden in both cases.
                        if (response.getError() == null) {
                            Toast.makeText(getBaseContext(), R.string.ask_share_facebook_success, Toast.LENGTH_LONG).show();
                            finish();
                        }
                        hideProgress();
                    }
                });

            postRequest.executeAsync();
        }

        @Override
        public void onCancel() {
            hideProgress();
        }

        @Override
        public void onError(FacebookException exception) {
            hideProgress();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callbacks, so a cancel or an error hides the spinner.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_share_facebook_cancel:
                finish();
                break;
            case R.id.btn_share_facebook_share:
                shareToFacebook();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.ask_share_facebook_dialog);

        // getParcelableExtra returns null for a missing extra; only answer is allowed to be
        // absent.
        question = getIntent().getParcelableExtra("question");
        answer = getIntent().getParcelableExtra("answer");

        progressDialog = new ImmersiveSpinnerDialog(this);

        shareText = (EditText) findViewById(R.id.edit_share_text);

        // The preview is shown only for a non-empty first image URL; otherwise the view keeps the
        // visibility set by the layout.
        if (question.images != null && question.images.size() > 0 && !TextUtils.isEmpty(question.images.get(0))) {
            ImageView shareImageView = (ImageView) findViewById(R.id.iv_share_img);
            shareImageView.setVisibility(View.VISIBLE);
            Baskia.load(this, shareImageView, question.images.get(0));
        }

        findViewById(R.id.btn_share_facebook_cancel).setOnClickListener(this);
        findViewById(R.id.btn_share_facebook_share).setOnClickListener(this);

        // The callback must be registered before the share button can start a login, or results
        // forwarded in onActivityResult would have nowhere to go.
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        loginManager.registerCallback(callbackManager, new FacebookLoginCallback());

        // These init calls are paired with the release calls in onDestroy.
        CrashReporter.init(this);
        AnalyticsTracker.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CrashReporter.release(this);
        AnalyticsTracker.release(this);
    }
}
