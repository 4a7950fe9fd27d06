/*
 * Lets the user write a new comment on a post. onCreate reads the post id from the Intent, hides
 * the title and category, and watches the text for length and @-mentions. Submitting, by button or
 * SubmitRegisterMarker event, needs non-empty text and then opens tag input.
 * onRegister(JSONObject) creates the comment under the post id. On success it sets RESULT_OK,
 * sends mention notifications, and closes directly or through onFinishRegister, hiding the
 * keyboard first.
 */
package com.taldaro.mingle.register;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.model.AtUser;
import com.taldaro.mingle.register.popup.AtUserPopup;
import com.taldaro.travalloon.R;
import com.taldaro.device.KeyboardUtils;
import com.taldaro.device.NetworkUtils;

import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class MingleNewCommentActivity extends AbsMingleRegisterActivity implements TextWatcher, AtUserPopup.AtUserSelectListener {

    private EditText editText;

    private int postId;
    private int pendingCount = 0;

    private AtUserPopupHelper mentionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setImagePreface("c_");
        // Contents-only mode is on here, unlike both edit screens.
        setUseContentsOnly(true);

        editText = (EditText) findViewById(R.id.edit_contents);
        // The watcher is attached before mentionHelper is assigned inside the Intent block, so it
        // must not fire before that point: onTextChanged calls mentionHelper.
        editText.addTextChangedListener(this);

        if (getIntent() != null) {
            // Falls back to -1 when the extra is absent; it is used for the mention helper, the
            // create request and the notification.
            postId = getIntent().getIntExtra("post_id", -1);

            findViewById(R.id.mingle_register_title_wrapper).setVisibility(View.GONE);
            findViewById(R.id.tv_mingle_category).setVisibility(View.GONE);

            findViewById(R.id.iv_submit).setOnClickListener(this);
            mentionHelper = new AtUserPopupHelper(this, editText, postId, this);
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
    protected void onRegister(JSONObject body) {
        // When offline only a toast is shown; no progress is started and nothing is sent.
        if (NetworkUtils.isConnected(this)) {
            if (!isFinishing()) {
                showProgress();
                UserApi.registerAnswer(this, postId, body, new ApiRequests.ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // RESULT_OK carries no data and is set whatever the response body, unlike
                        // the edit screens.
                        setResult(RESULT_OK);

                        // When requestFirstThumbnail returns true, closing is left to
                        // onFinishRegister, which also leads to completeRegister.
                        mentionHelper.sendNotification("NOTIFICATION_MINGLE_COMMENT_MENTION", editText.getText().toString().trim(), postId);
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

    protected void animateContentsBoxUp() {
        String contentsText = editText.getText().toString().trim();

        // A new comment needs no unsaved-changes check; any non-empty text goes on to tag input.
        if (InputValidator.isEmptyContents(contentsText)) {
            Toast.makeText(this, R.string.ask_register_comment_empty, Toast.LENGTH_LONG).show();
        } else {
            super.toggleTagInput(false);
        }
    }

    private void completeRegister() {
        // Hides the keyboard before finishing, a step the edit screens do not take.
        KeyboardUtils.close(this, editText);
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
                Toast.makeText(this, R.string.mingle_register_comment_over_length, Toast.LENGTH_LONG).show();
            } else if (contentString.length() >= 0) {
                mentionHelper.requestAtUsers(editText, start, before, count, false);
            }

            setContentsText(contentString);
            setContentsTextLength(contentString.length());
        }
    }

    @Override
    public void onAtUserSelected(AtUser atUser) {
        String text = editText.getText().toString();
        String before = text.substring(0, mentionHelper.getAtStartPosition());
        String after = text.substring(editText.getSelectionStart(), editText.length());
        editText.setText(String.format("%s%s %s", before, atUser.name, after));
        editText.setSelection(before.length() + atUser.name.length() + 1);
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
    public void onSubmitAsk(ContentHolders.SubmitRegisterMarker menu) {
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
        return "Mingle-new-comment";
    }
}
