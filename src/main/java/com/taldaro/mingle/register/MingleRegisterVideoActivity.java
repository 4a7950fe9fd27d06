/*
 * Lets the user supply a YouTube URL, either typed and confirmed from the keyboard or picked up
 * from the clipboard on resume. The video id is extracted and handed to the base class's
 * searchVideo. The base class calls back onVideoParsed, which shows the thumbnail and enables the
 * Add button, or shows an error. Add returns the id and thumbnail URL to the caller as a RESULT_OK
 * intent and closes the screen.
 */
package com.taldaro.mingle.register;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldaro.media.InputValidator;
import com.taldaro.travalloon.R;
import com.taldaro.wrapper.Baskia;
import com.taldaro.wrapper.CrashReporter;

// Youtube video
public class MingleRegisterVideoActivity extends AbsMingleRegisterVideoActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
    // View objects
    private EditText urlInput;
    private RelativeLayout thumbnailContainer;
    private ImageView thumbnailView;
    private TextView urlMessageView;
    private TextView addButton;

    // Data objects
    private String videoId;
    /**
     * Both values are set only by a successful onVideoParsed and are read when the result is
     * returned.
     */
    private String thumbnailUrl;

    /**
     * The activity is registered as a TextWatcher, but all three callbacks are empty.
     */
    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video_add:
                returnResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mingle_register_video_activity);

        urlInput = (EditText) findViewById(R.id.edit_video_url);
        urlInput.setOnEditorActionListener(this);
        urlInput.addTextChangedListener(this);
        thumbnailContainer = (RelativeLayout) findViewById(R.id.youtube_thumbnail_container);
        thumbnailView = (ImageView) findViewById(R.id.iv_youtube_thumbnail);
        urlMessageView = (TextView) findViewById(R.id.tv_video_url_message);
        addButton = (TextView) findViewById(R.id.tv_video_add);
        addButton.setOnClickListener(this);

        // Paired with the release call in onDestroy.
        CrashReporter.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CrashReporter.release(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only GO, SEARCH and DONE start a lookup; every action returns true, so the editor event
        // is always consumed.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            String url = v.getText().toString().trim();
            // An empty or non-YouTube URL shows a toast and starts no search.
            if (!TextUtils.isEmpty(url) && InputValidator.isValidYoutubeUrl(url)) {
                String videoId = InputValidator.extractYoutubeId(url);
                searchVideo(videoId);
            } else {
                Toast.makeText(MingleRegisterVideoActivity.this, R.string.mingle_register_video_error, Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a YouTube URL on the clipboard replaces whatever was typed and
        // starts a new search.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only plain-text clips are read, and only the first item.
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData abc = clipboard.getPrimaryClip();
            ClipData.Item item = abc.getItemAt(0);

            // Gets the clipboard as text.
            if (item.getText() != null && !TextUtils.isEmpty(item.getText().toString())) {
                String clibBoardText = item.getText().toString();
                if (InputValidator.isValidYoutubeUrl(clibBoardText)) {
                    String url = item.getText().toString();

                    urlInput.setText(url);
                    String videoId = InputValidator.extractYoutubeId(url);
                    searchVideo(videoId);
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void onVideoParsed(String videoId, String thumbnailUrl) {
        // Either value missing shows the error state, which disables Add, so earlier values can't
        // be returned.
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(thumbnailUrl)) {
            showError();
            Toast.makeText(this, R.string.mingle_register_video_error, Toast.LENGTH_SHORT).show();
        } else {
            this.videoId = videoId;
            this.thumbnailUrl = thumbnailUrl;
            // The placeholder shows while the thumbnail loads.
            Baskia.load(this, thumbnailView, thumbnailUrl, R.drawable.dashboard_banner_placeholder);
            thumbnailContainer.setVisibility(View.VISIBLE);
            urlMessageView.setVisibility(View.GONE);
            addButton.setEnabled(true);
        }
    }

    private void returnResult() {
        Intent result = new Intent();
        // The extra keys must match those read in MingleRegisterMenuFragment.onActivityResult,
        // including the spelling "yotuube_id".
        result.putExtra("yotuube_id", videoId);
        result.putExtra("youtube_thumbnail_url", thumbnailUrl);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private void showError() {
        thumbnailContainer.setVisibility(View.GONE);
        urlMessageView.setVisibility(View.VISIBLE);
        addButton.setEnabled(false);
    }
}
