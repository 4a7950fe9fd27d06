/*
 * Lets the user collect hashtags to follow. Typed text triggers a tag search at most once per
 * distinct query, and the matches appear in TagSearchPopup under the input. Tapping a match, or
 * pressing Done, Go or Search with valid text, adds a tag chip to the flow layout and the tags
 * list. Tapping a chip opens RemoveTagDialog, and the list is updated when a TagHolder event
 * arrives on the bus. Submit returns the tags as a "tags" extra with RESULT_OK, and back with
 * pending tags asks through TagFollowDialog.
 */
package com.taldaro.profile.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.ResultParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.event.EventBus;
import com.taldaro.media.InputValidator;
import com.taldaro.media.TextHelper;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.travalloon.R;
import com.taldaro.view.TvFlowLayout;
import com.taldaro.wrapper.AnalyticsTracker;
import com.taldaro.wrapper.CrashReporter;

import java.util.ArrayList;

public class TagFollowingAddActivity extends Activity
        implements View.OnClickListener, TextView.OnEditorActionListener,
        TextWatcher, TagSearchPopup.TagSelectListener, RestfulListener {

    private TagSearchPopup tagSearchPopup;
    private TvFlowLayout tagFlowLayout;
    private EditText tagInput;
    /**
     * Holds the tag texts of the chips in tagFlowLayout in the order added; it is returned as the
     * result.
     */
    private ArrayList<String> tags;
    private ImageView submitButton;
    /**
     * Latest typed text, set by onTextChanged and read by request.
     */
    private String query;
    /**
     * Text of the last search sent. It is reset to null when the input empties or shrinks, so the
     * next text is searched even if it matches.
     */
    private String lastQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_tag_following_add_activity);
        tags = new ArrayList<>();
        tagSearchPopup = new TagSearchPopup(this);
        tagSearchPopup.setOnTagListener(this);
        tagInput = findViewById(R.id.edit_add_tag);
        tagFlowLayout = findViewById(R.id.add_tag_flowlayout);
        tagInput.addTextChangedListener(this);
        tagInput.setOnEditorActionListener(this);
        tagInput.setFilters(new InputFilter[]{TextHelper.sTagFilter});
        submitButton = findViewById(R.id.iv_tag_submit);
        submitButton.setOnClickListener(this);
        CrashReporter.init(this);
        AnalyticsTracker.init(this);
        // Registration is needed for onRemoveTag to receive events; onDestroy unregisters it.
        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CrashReporter.release(this);
        AnalyticsTracker.release(this);
        EventBus.unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tag_submit:
                // Submit with an empty list does nothing; the button is also hidden once the last
                // tag is removed.
                if (!hasNoTags()) {
                    Intent result = new Intent();
                    result.putExtra("tags", tags);
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no tags, back leaves as usual; otherwise TagFollowDialog decides between submitting
        // and discarding.
        if (hasNoTags()) {
            super.onBackPressed();
        } else {
            new TagFollowDialog(this, tags).show();
        }
    }

    private boolean hasNoTags() {
        return tags.size() <= 0;
    }

    /**
     * Clearing the input at the end fires onTextChanged with empty text, which dismisses the popup
     * and resets lastQuery.
     */
    private void addTag(final String tag) {
        final TextView tagView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.ask_register_tag_text, tagFlowLayout, false);
        tagView.setText(tag);
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tags list itself is changed later, in onRemoveTag, when a TagHolder event is
                // posted.
                new RemoveTagDialog(TagFollowingAddActivity.this, tagFlowLayout, tagView, tag).show();
            }
        });
        tags.add(tag);
        tagFlowLayout.addView(tagView);
        tagInput.setText(null);
        submitButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count < before means the edit removed more than it inserted, e.g. a backspace replaces 1
        // character with 0. Shrinking text closes the popup instead of searching.
        if (TextUtils.isEmpty(s) || count < before) {
            if (tagSearchPopup != null && tagSearchPopup.isShowing())
                tagSearchPopup.dismiss();
            lastQuery = null;
        } else {
            query = s.toString();
            // The 0 fills the userId parameter of RestfulListener.request, which this class
            // ignores; true is passed on to silently.
            request(0, true);
        }
    }

    @Override
    public void request(int userId, boolean animation) {
        if (!TextUtils.isEmpty(query) && !query.equals(lastQuery)) {
            ApiUrls.with(this)
                    .load(ApiUrls.Endpoints.QuestionEndpoints.searchTag(query))
                    .listen(this)
                    .silently(animation)
                    .exe();
            // lastQuery is set when the request is sent, not when it answers. The same text is not
            // sent again until the query changes or the text shrinks.
            lastQuery = query;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_SEARCH:
                // The trimmed text gets a "#" prefix, e.g. "paris " becomes "#paris".
                String tagText = v.getText().toString().trim();
                if (isValidTag(tagText)) {
                    String newTag = String.format("#%s", tagText);
                    addTag(newTag);
                }
                break;
        }
        // Returning true consumes every editor action, including those not listed, so the
        // keyboard's default handling never runs.
        return true;
    }

    @Override
    public void onTagSelected(String word) {
        // Words from the popup are added as given, with no "#" prefix added here.
        addTag(word);
    }

    @Override
    public void onSuccess(String result) {
        // Results are shown only while the input equals the last query sent. After a tag is added,
        // the input is empty and lastQuery is null, so a reply arriving then is ignored.
        if (tagInput.getText().toString().equals(lastQuery)) {
            ArrayList<String> tags = ResultParser.parseTagMatchList(result);
            showSearchResults(tags);
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Error code 1011 is not reported to the user
        if (code != 1011) {
            ApiRequests.handleRESTError(getApplicationContext(), code);
        }
    }

    /**
     * A null or empty list leaves the popup unchanged, whether it is shown or hidden. Otherwise
     * the popup opens below the input, offset down by the spacing dimension.
     */
    protected void showSearchResults(ArrayList<String> sortedList) {
        if (sortedList != null && sortedList.size() > 0) {
            if (!tagSearchPopup.isShowing()) {
                tagSearchPopup.showAsDropDown(tagInput, 0,
                        (int) getResources().getDimension(R.dimen.ask_register_activity_spacing));
            }
            tagSearchPopup.setTagList(sortedList);
        }
    }

    protected boolean isValidTag(String tagName) {
        return InputValidator.isValidTagTextLength(this, tagName);
    }

    @com.squareup.otto.Subscribe
    public void onRemoveTag(ContentHolders.TagHolder tagHolder){
        // Removes the first equal entry. The submit button becomes INVISIBLE, keeping its space,
        // once no tags remain.
        tags.remove(tagHolder.tagText);
        submitButton.setVisibility(tags.size()>0? View.VISIBLE:View.INVISIBLE);
    }
}
