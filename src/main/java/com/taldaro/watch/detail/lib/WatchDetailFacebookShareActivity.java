/*
 * Screen for sharing a video to a Facebook feed. It shows the video's thumbnail and title from the
 * launching intent and lets the user type a message. Submitting logs in with publish permission
 * through the Facebook login manager, whose result comes back through onActivityResult and the
 * login callback. Once the permission is granted, a feed post with the message, title and video
 * link is sent asynchronously, and a successful post closes the screen. A spinner runs from submit
 * until the login is cancelled or fails, or the post completes.
 */
package com.taldaro.watch.detail.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taldaro.device.NetworkUtils;
import com.taldaro.model.Video;
import com.taldaro.travalloon.R;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.Baskia;
import com.taldaro.wrapper.CrashReporter;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchDetailFacebookShareActivity extends AppCompatActivity implements View.OnClickListener {
    private ImmersiveSpinnerDialog progressDialog;

    private LoginManager loginManager;
    private CallbackManager callbackManager;

    private Video video;
    private String videoTitle;
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_detail_facebook_share_activity);

        // Created before any request so showProgress and hideProgress can check it at any time.
        progressDialog = new ImmersiveSpinnerDialog(this);
        messageInput = findViewById(R.id.edit_share_facebook_input);
        String thumbnail = null;

        ImageView imageView = findViewById(R.id.iv_share_facebook_thumbnail);
        TextView title = findViewById(R.id.tv_share_facebook_title);
        adjustThumbnailHeight(imageView);

        Intent intent = getIntent();
        if (intent != null) {
            // The video extra is expected to be present; the title and link used in the post both
            // come from it.
            video = getIntent().getParcelableExtra("video");
            videoTitle = video.title;

            thumbnail = video.video_thumbnail_url;

            View submit = findViewById(R.id.iv_share_facebook_submit);
            submit.setOnClickListener(this);

            Baskia.load(this, imageView, thumbnail, R.drawable.loading_thumbnail);

            title.setText(videoTitle);

            // The login manager and callback exist only when an intent is present, and the submit
            // button is wired in the same branch.
            loginManager = LoginManager.getInstance();
            callbackManager = CallbackManager.Factory.create();
            loginManager.registerCallback(callbackManager, new FacebookLoginCallback());
        }

        CrashReporter.init(this);
        AnalyticsTracker.init(this);
    }

    @Override
    protected void onDestroy() {
        // The spinner is closed before the activity is torn down so it does not outlive its
        // window.
        hideProgress();
        super.onDestroy();

        CrashReporter.release(this);
        AnalyticsTracker.release(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the Facebook callback manager, so a cancel or failure ends the
        // progress too.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_share_facebook_submit:
                postToFacebook();
                break;
        }
    }

    private void postToFacebook() {
        if (NetworkUtils.isConnected(this)) {
            showProgress();
            // The progress stays up until FacebookLoginCallback reports success, cancel or error.
            loginManager.logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
        } else {
            Toast.makeText(this, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On a JSON error the trace is printed, and the object is returned with whatever fields were
     * put before the error.
     */
    private JSONObject buildPostBody() {
        JSONObject postObj = new JSONObject();

        try {
            postObj.put("message", messageInput.getText().toString());
            postObj.put("name", videoTitle);
            postObj.put("link", video.video_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postObj;
    }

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

    // Retries until the view has a size, then gives it a 320:180 aspect ratio.
    private void adjustThumbnailHeight(final ImageView thumbnail) {
        // Each attempt reads the current size and posts a check. While either side is zero, the
        // check calls the method again, which reads the size anew on a later turn of the message
        // loop. For a width of 640, the height becomes 640 * 180 / 320 = 360.
        final int width = thumbnail.getWidth();
        final int height = thumbnail.getHeight();
        thumbnail.post(new Runnable() {
            @Override
            public void run() {
                if (width == 0 || height == 0) {
                    adjustThumbnailHeight(thumbnail);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbnail.getLayoutParams();
                    params.height = width * 180 / 320;
                    thumbnail.setLayoutParams(params);
                }
            }
        });
    }

    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // If the granted token lacks the publish permission, postToFacebook requests the login
            // again; if it has it, the post body is built and sent.
            if (!loginResult.getAccessToken().getPermissions().contains("publish_actions")) {
                postToFacebook();
            } else {
                GraphRequest graphRequest = GraphRequest.newPostRequest(
                        loginResult.getAccessToken(),
                        "me/feed",
                        buildPostBody(),
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // A failed post leaves the screen open, and the spinner is hidden
                                // in both cases.
                                if (response.getError() == null) {
                                    Toast.makeText(getBaseContext(), R.string.ask_share_facebook_success, Toast.LENGTH_LONG).show();
                                    finish();
                                }
                                hideProgress();
                            }
                        });
                graphRequest.executeAsync();
            }
        }

        @Override
        public void onCancel() {
            // Cancel and error only end the spinner; the screen stays open for another try.
            hideProgress();
        }

        @Override
        public void onError(FacebookException error) {
            hideProgress();
        }
    }
}
