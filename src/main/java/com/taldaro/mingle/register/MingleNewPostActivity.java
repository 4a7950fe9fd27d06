/*
 * Screen for writing a new mingle post: it checks the title and body, then opens the base class's
 * tag input, and uploads the post when the base class calls onRegister with built parameters.
 * Typing in the body feeds an AtUserPopupHelper that looks for @ mentions. Picking a user splices
 * the name into the text and records that user, so a mention notification can go out after a
 * successful upload. Event bus messages trigger submit, cancel and finish. A successful upload
 * sets RESULT_OK and then either closes the screen or leaves closing to the thumbnail request.
 */
package com.taldaro.mingle.register;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.taldaro.device.NetworkUtils;
import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.model.AtUser;
import com.taldaro.model.Question;
import com.taldaro.model.Video;
import com.taldaro.media.InputValidator;
import com.taldaro.media.ToastHelper;
import com.taldaro.mingle.register.popup.AtUserPopup;
import com.taldaro.travalloon.R;

import com.squareup.otto.Subscribe;

import org.json.JSONObject;

public class MingleNewPostActivity extends AbsMingleRegisterActivity implements TextWatcher,
    AtUserPopup.AtUserSelectListener {

  private EditText titleInput;
  private EditText contentsInput;
  private AtUserPopupHelper atUserPopup;

  /**
   * Hides the progress indicator and closes the screen; used both for the finish event and after
   * an upload that needs no thumbnail step.
   */
  private void isImageMenuSticky() {
    hideProgress();
    finish();
  }

  /**
   * A title or body that is empty after trimming shows its own toast and stops there; only when
   * both pass does the base class's tag input open.
   */
  protected void animateContentsBoxUp() {
    String title = titleInput.getText().toString().trim();
    if ( InputValidator.isEmptyContents(title) ) {
      Toast.makeText(this, R.string.ask_register_title_empty, Toast.LENGTH_LONG).show();
      return;
    }
    String contents = contentsInput.getText().toString().trim();
    if ( InputValidator.isEmptyContents(contents) ) {
      Toast.makeText(this, R.string.ask_register_question_empty, Toast.LENGTH_LONG).show();
      return;
    }
    super.toggleTagInput(true);
  }

  @Override
  public String getScreenName() {
    return "Mingle-new-post";
  }

  @Override
  public void onAtUserSelected(AtUser atUser) {
    // Replaces the text from the @ start position up to the cursor with the name plus a space: in
    // "hey @ab rest" with start 5 and cursor 7, name "abc" gives "hey @abc  rest" and puts the
    // cursor at 5+3+1 = 9, just after the added space.
    String content = contentsInput.getText().toString();
    String prefix = content.substring(0, atUserPopup.getAtStartPosition());
    String suffix = content.substring(contentsInput.getSelectionStart(), contentsInput.length());
    String mentioned = String.format("%s%s %s", prefix, atUser.name, suffix);
    contentsInput.setText(mentioned);
    contentsInput.setSelection(prefix.length() + atUser.name.length() + 1);
    // Recording the user here lets the notification sent after a successful upload include this
    // mention.
    atUserPopup.addAtUser(atUser);
  }

  @Override
  public void onBackPressed() {
    // Back closes an open mention popup first; only a second press leaves the screen.
    if ( atUserPopup.isShowingPopup() ) {
      atUserPopup.hidePopup();
    }
    else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    // Submit is ignored while tags are being edited, so during that step the base class handles
    // the click alone.
    if ( v.getId() == R.id.iv_submit && !isTagEditing() ) {
      animateContentsBoxUp();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setUseContentsOnly(true);

    titleInput = (EditText)findViewById(R.id.edit_title);
    contentsInput = (EditText)findViewById(R.id.edit_contents);
    contentsInput.addTextChangedListener(this);
    findViewById(R.id.iv_submit).setOnClickListener(this);

    // Created after contentsInput is found because the helper works on that field; released in
    // onDestroy.
    atUserPopup = new AtUserPopupHelper(this, contentsInput, -1, this);

    // A video passed in the launching intent under "video" is attached at once; a missing intent
    // or extra leaves the post without a video.
    if ( getIntent() != null ) {
      Video videoInfo = getIntent().getParcelableExtra("video");
      if ( videoInfo != null ) {
        attachVideo(videoInfo.video_uid, videoInfo.video_thumbnail_url);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    atUserPopup.release();
  }

  @Override
  @Subscribe
  public void onFinishRegister(ContentHolders.RegisterFinishMarker e) {
    isImageMenuSticky();
  }

  @Override
  @Subscribe
  public void onSelectImageMenu(ContentHolders.ImageMenuMarker e) {
    super.onSelectImageMenu(e);
  }

  /**
   * A submit event runs the same checks as the submit button.
   */
  @Subscribe
  public void onSubmitAsk(ContentHolders.SubmitRegisterMarker e) {
    animateContentsBoxUp();
  }

  @Subscribe
  public void onSubmitCancelAsk(ContentHolders.CancelRegisterMarker e) {
    hideProgress();
  }

  @Override
  @Subscribe
  public void onRegister(ContentHolders.PostFlag e) {
    super.onRegister(e);
  }

  @Override
  @Subscribe
  public void onRemoveAttachedImage(ContentHolders.ImageHolder e) {
    super.onRemoveAttachedImage(e);
  }

  @Override
  protected void onRegister(JSONObject params) {
    // Without a connection only a network toast is shown; if the activity is already finishing,
    // nothing is sent.
    if ( NetworkUtils.isConnected(this) ) {
      if ( !isFinishing() ) {
        showProgress();
        UserApi.registerQuestion(this, params, new ApiRequests.ResponseCallback() {
          @Override
          public void onError(int code, String message) {
            // The error code goes to the shared REST error handler and the spinner is dropped,
            // leaving the screen open.
            ApiRequests.handleRESTError(getApplicationContext(), code);
            hideProgress();
          }

          @Override
          public void onSuccess(String response) {
            // Only a non-empty response body is parsed into the new question.
            if ( !TextUtils.isEmpty(response) ) {
              Question question = ResultParser.parseQuestionDetail(response);
              // When requestFirstThumbnail returns true, finishing is left to that path.
              setResult(Activity.RESULT_OK);
              // The trimmed body and the new question's id go to the helper, tying the recorded
              // mentions to this post.
              atUserPopup.sendNotification("NOTIFICATION_MINGLE_POST_MENTION", contentsInput.getText().toString().trim(), question.id);
              if ( !requestFirstThumbnail() ) {
                isImageMenuSticky();
              }
            }
          }
        });
      }
    }
    else {
      ToastHelper.networkError(this);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if ( null != s ) {
      String contents = s.toString();

      // At 5000 characters or more only a toast is shown and no mention lookup runs; shorter text
      // asks the helper to check the edited range for an @.
      if ( contents.length() >= 5000 ) {
        Toast.makeText(this, R.string.mingle_register_post_over_length, Toast.LENGTH_LONG).show();
      }
      else if ( contents.length() >= 0 ) {
        atUserPopup.requestAtUsers(contentsInput, start, before, count, true);
      }
      // The base class receives the full text and its length on every change, including the
      // over-length case.
      setContentsText(contents);
      setContentsTextLength(contents.length());
    }
  }
}
