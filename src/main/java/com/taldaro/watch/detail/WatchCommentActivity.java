/*
 * Lets the user write or edit one video comment, choosing the mode by whether a Comment arrived in
 * the intent. The submit button and the RegisterConfirmMarker bus event both run submit, which
 * checks the text and the network before calling the register or modify API. On success the parsed
 * comment and the position go back to the caller and the screen closes. Back and Up both run the
 * same unsent-text check. The bus registration in onCreate is paired with the unregistration in
 * onDestroy.
 */
package com.taldaro.watch.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.squareup.otto.Subscribe;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.api.VideoParser;
import com.taldaro.device.KeyboardUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.CountHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.media.ToastHelper;
import com.taldaro.model.Comment;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.view.ImmersiveSpinnerDialog;
import com.taldaro.view.TraceCompatActivity;
import com.taldaro.watch.WatchConstants;
import com.taldaro.watch.detail.lib.ExitConfirmDialog;
import com.taldaro.watch.detail.lib.RegisterConfirmDialog;

/**
 * Writes a new comment on the video given by "video_id" (request 1000), or edits the comment given
 * by "video_comment" at "video_comment_position" (request 2000). The saved comment goes back in
 * the same extras.
 */
public class WatchCommentActivity extends TraceCompatActivity implements View.OnClickListener {

    private EditText commentInput;
    private ImmersiveSpinnerDialog progressDialog;

    /**
     * It is -1 when the extra is missing; position defaults to -1 the same way, so a new comment
     * returns position -1.
     */
    private int videoId;
    private Comment comment;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_comment_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ImmersiveSpinnerDialog(this);
        commentInput = (EditText) findViewById(R.id.edit_watch_comment);
        findViewById(R.id.iv_watch_comment_submit).setOnClickListener(this);

        // A non-null comment means edit mode, and the video id then comes from the comment rather
        // than from the video_id extra.
        comment = getIntent().getParcelableExtra(WatchConstants.PARAM_VIDEO_COMMENT);
        if (comment != null) {
            videoId = comment.video_id;
            position = getIntent().getIntExtra(WatchConstants.PARAM_VIDEO_COMMENT_POSITION, -1);
            commentInput.setText(comment.comments);
            // This puts the cursor after the existing text.
            commentInput.setSelection(commentInput.length());
        } else {
            videoId = getIntent().getIntExtra(WatchConstants.PARAM_VIDEO_ID, -1);
        }

        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_watch_comment_submit) {
            submit();
        }
    }

    private void submit() {
        String text = commentInput.getText().toString().trim();
        if (InputValidator.isEmptyContents(text)) {
            Toast.makeText(this, R.string.ask_register_comment_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // The network is checked before the dialog is shown, so an offline tap never leaves the
        // spinner on screen.
        if (!NetworkUtils.isConnected(this)) {
            ToastHelper.networkError(this);
            return;
        }

        // Both callback paths dismiss the spinner.
        progressDialog.show();
        ApiRequests.ResponseCallback callback = new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                Intent data = new Intent();
                data.putExtra(WatchConstants.PARAM_VIDEO_COMMENT, VideoParser.parseVideoComment(json));
                data.putExtra(WatchConstants.PARAM_VIDEO_COMMENT_POSITION, position);
                setResult(RESULT_OK, data);
                progressDialog.dismiss();
                KeyboardUtils.close(WatchCommentActivity.this, commentInput);
                finish();
            }

            @Override
            public void onError(int code, String message) {
                // The activity stays open with its text, so the user can send again.
                progressDialog.dismiss();
                ApiRequests.handleRESTError(getApplicationContext(), code);
            }
        };
        // Null means a new comment; an edit also sends the existing comment's id.
        if (comment == null) {
            UserApi.registerVideoComment(this, videoId, UserPrefs.get(this), text, callback);
        } else {
            UserApi.modifyVideoComment(this, videoId, comment.id, UserPrefs.get(this), text, callback);
        }
    }

    /**
     * Unsent text asks first: a new comment can be posted or discarded, an edit left or kept.
     */
    @Override
    public void onBackPressed() {
        String text = commentInput.getText().toString().trim();
        // A new comment counts as changed when any text is left after trimming. An edit is
        // compared with the stored text untrimmed, so a stored "hi " against the typed "hi" counts
        // as changed.
        boolean changed = comment == null ? !TextUtils.isEmpty(text) : !text.equals(comment.comments);
        if (!changed) {
            super.onBackPressed();
        } else if (comment == null) {
            // What the dialog does is not set here; onSubmitConfirmed submits when a
            // RegisterConfirmMarker arrives on the bus.
            new RegisterConfirmDialog(this).show();
        } else {
            new ExitConfirmDialog(this).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same unsent-text check as Back instead of closing at once.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onSubmitConfirmed(CountHolders.RegisterConfirmMarker marker) {
        // This re-reads the current text, so the empty-text and network checks run again.
        submit();
    }

    @Override
    public String getScreenName() {
        return "Watch-comment";
    }
}
