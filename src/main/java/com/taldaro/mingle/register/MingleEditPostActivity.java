/*
 * Lets the user edit an existing post that has a title and a body. onCreate reads the post from
 * the Intent, preloads both fields and watches the body for length and @-mentions. Submitting, by
 * button or SubmitRegisterMarker event, needs a non-empty title and body and then always opens tag
 * input. onRegister(JSONObject) sends the modification for the post's id. On success it returns
 * the server JSON as the result, sends mention notifications, and closes directly or through
 * onFinishRegister.
 */
package com.taldaro.mingle.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.model.AtUser;
import com.taldaro.model.QuestionItem;
import com.taldaro.mingle.register.popup.AtUserPopup;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;

import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class MingleEditPostActivity extends AbsMingleRegisterActivity implements TextWatcher, AtUserPopup.AtUserSelectListener {

    private EditText titleEditText;
    private EditText contentEditText;

    private QuestionItem post;

    private AtUserPopupHelper mentionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Contents-only mode is off because this screen also edits a title.
        setUseContentsOnly(false);

        titleEditText = (EditText) findViewById(R.id.edit_title);
        contentEditText = (EditText) findViewById(R.id.edit_contents);
        // Built before the Intent check with -1 as its id, unlike the comment screens, so it
        // exists even when there is no Intent.
        mentionHelper = new AtUserPopupHelper(this, contentEditText, -1, this);

        if (getIntent() != null) {
            // The "post" extra must be present: loadArticle below reads post.type, and later
            // requests use post.id.
            post = getIntent().getParcelableExtra("post");

            findViewById(R.id.iv_submit).setOnClickListener(this);
            loadArticle(post, post.type);
            // Only the body is watched; title edits do not update the base class's contents text
            // or length.
            contentEditText.addTextChangedListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mentionHelper.release();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Submit clicks are ignored while the tag input is being edited.
        if (v.getId() == R.id.iv_submit && !isTagEditing()) {
            animateContentsBoxUp();
        }
    }

    @Override
    public void onRegister(JSONObject body) {
        // When offline only a toast is shown; no progress is started and nothing is sent.
        if (NetworkUtils.isConnected(this)) {
            if (!isFinishing()) {
                showProgress();

                UserApi.modifyQuestion(this, post.id, body, new ApiRequests.ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // An empty response leaves the result unset, so the caller sees
                        // RESULT_CANCELED; unlike the comment editor, no list position is
                        // returned.
                        if (!TextUtils.isEmpty(json)) {
                            Intent intent = new Intent();
                            intent.putExtra("modified_response", json);
                            setResult(RESULT_OK, intent);
                        }

                        // When requestFirstThumbnail returns true, closing is left to
                        // onFinishRegister, which also leads to completeRegister.
                        mentionHelper.sendNotification("NOTIFICATION_MINGLE_POST_MENTION", contentEditText.getText().toString().trim(), post.id);
                        if (!requestFirstThumbnail()) {
                            completeRegister();
                        }
                    }

                    @Override
                    public void onError(int status, String errorMessage) {
                        // The screen stays open after an error so the user can retry.
                        ApiRequests.handleRESTError(getApplicationContext(), status);
                        hideProgress();
                    }
                });
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_connection_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the title first, so when both fields are empty only the title toast appears.
     */
    protected void animateContentsBoxUp() {
        String titleText = titleEditText.getText().toString().trim();
        String contentsText = contentEditText.getText().toString().trim();

        if (InputValidator.isEmptyContents(titleText)) {
            Toast.makeText(this, R.string.ask_register_title_empty, Toast.LENGTH_LONG).show();
        } else if (InputValidator.isEmptyContents(contentsText)) {
            Toast.makeText(this, R.string.ask_register_question_empty, Toast.LENGTH_LONG).show();
        } else {
            // Goes straight to tag input, with no unsaved-changes check as in the comment editor,
            // and passes true where the comment screens pass false.
            super.toggleTagInput(true);
        }
    }

    /**
     * Shared end of the direct success path and of onFinishRegister.
     */
    private void completeRegister() {
        hideProgress();
        finish();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            String contentString = s.toString();

            // At 5000 characters or more only the warning is shown and no mention lookup runs; the
            // text is still forwarded below.
            if (contentString.length() >= 5000) {
                Toast.makeText(this, R.string.mingle_register_post_over_length, Toast.LENGTH_LONG).show();
            } else if (contentString.length() >= 0) {
                // Passes true as the last argument, where both comment screens pass false.
                mentionHelper.requestAtUsers(contentEditText, start, before, count, true);
            }

            setContentsText(contentString);
            setContentsTextLength(contentString.length());
        }
    }

    @Override
    public void onAtUserSelected(AtUser atUser) {
        String text = contentEditText.getText().toString();
        String before = text.substring(0, mentionHelper.getAtStartPosition());
        String after = text.substring(contentEditText.getSelectionStart(), contentEditText.length());
        contentEditText.setText(String.format("%s%s %s", before, atUser.name, after));
        contentEditText.setSelection(before.length() + atUser.name.length() + 1);
        mentionHelper.addAtUser(atUser);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open mention popup before leaving the screen.
        if (mentionHelper.isShowingPopup()) {
            mentionHelper.hidePopup();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    @Override
    public void onSelectImageMenu(ContentHolders.ImageMenuMarker marker) {
        super.onSelectImageMenu(marker);
    }

    @Subscribe
    @Override
    public void onRegister(ContentHolders.PostFlag flag) {
        super.onRegister(flag);
    }

    @Subscribe
    public void onSubmitAsk(ContentHolders.SubmitRegisterMarker event) {
        animateContentsBoxUp();
    }

    @Subscribe
    public void onSubmitCancelAsk(ContentHolders.CancelRegisterMarker event) {
        hideProgress();
    }

    @Subscribe
    @Override
    public void onRemoveAttachedImage(ContentHolders.ImageHolder marker) {
        super.onRemoveAttachedImage(marker);
    }

    @Subscribe
    @Override
    public void onFinishRegister(ContentHolders.RegisterFinishMarker event) {
        completeRegister();
    }

    @Override
    public String getScreenName() {
        return "Mingle-edit-post";
    }
}
