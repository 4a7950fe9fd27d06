/*
 * Each change to the text box requests the tags matching the trimmed text and lists them. A tapped
 * tag opens MingleSearchResultActivity with the tag search type. The search action or the search
 * button opens it with the contents search type for the typed text. Replies for text no longer in
 * the box are dropped.
 */
package com.taldaro.mingle.search;

import static com.taldaro.mingle.MingleConstants.CONTENTS_SEARCH_TYPE;
import static com.taldaro.mingle.MingleConstants.PARAM_SEARCH_TERM;
import static com.taldaro.mingle.MingleConstants.PARAM_SEARCH_TYPE;
import static com.taldaro.mingle.MingleConstants.TAG_SEARCH_TYPE;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.api.UserApi;
import com.taldaro.device.KeyboardUtils;
import com.taldaro.device.NetworkUtils;
import com.taldaro.media.TextHelper;
import com.taldaro.mingle.search.adapter.SearchResultAdapter;
import com.taldaro.model.TagSearchResult;
import com.taldaro.travalloon.R;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * Search box of the feed. Typing lists the matching tags with their post counts; a tag opens the
 * posts carrying it, and the search action opens the posts whose contents match the text.
 */
public class MingleSearchActivity extends TraceCompatActivity
        implements TextWatcher, AdapterView.OnItemClickListener {

    private EditText searchInput;
    /**
     * Backing list of the adapter; showTags changes it in place so the adapter sees each update.
     */
    private ArrayList<TagSearchResult> tags;
    private SearchResultAdapter adapter;

    @Override
    public String getScreenName() {
        return "Mingle-search";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mingle_search_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        tags = new ArrayList<>();
        adapter = new SearchResultAdapter(this, tags);
        ListView tagList = (ListView) findViewById(R.id.mingle_search_tag_list);
        tagList.setAdapter(adapter);
        tagList.setOnItemClickListener(this);

        searchInput = (EditText) findViewById(R.id.edit_mingle_search);
        // The filter keeps only letters, digits and spaces, so typed symbols never reach the box
        // or a request.
        searchInput.setFilters(new InputFilter[]{TextHelper.sSearchFilter});
        searchInput.addTextChangedListener(this);
        // Returns true for every action, so the keyboard's own handling is always consumed; only
        // search and done start a search.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                performSearch();
            }
            return true;
        });
        findViewById(R.id.tv_mingle_search).setOnClickListener(v -> performSearch());
    }

    private void performSearch() {
        String query = searchInput.getText().toString().trim();
        // The trimmed query must be non-empty and no longer than the ask_search_query_length
        // integer resource; otherwise a toast is shown and nothing opens.
        if (TextUtils.isEmpty(query) || query.length() > getResources().getInteger(R.integer.ask_search_query_length)) {
            Toast.makeText(this, R.string.ask_search_query_length_error, Toast.LENGTH_LONG).show();
            return;
        }
        openResult(query, CONTENTS_SEARCH_TYPE);
    }

    private void openResult(String term, String type) {
        KeyboardUtils.close(getApplicationContext(), searchInput);
        Intent intent = new Intent(this, MingleSearchResultActivity.class);
        intent.putExtra(PARAM_SEARCH_TERM, term);
        intent.putExtra(PARAM_SEARCH_TYPE, type);
        startActivity(intent);
        // slide_in with step_back opens the results; finish here uses the reverse pair, step_in
        // and slide_out.
        overridePendingTransition(R.anim.slide_in, R.anim.step_back);
    }

    /**
     * Only the answer for the text still in the box is shown; an empty box clears the list.
     */
    private void requestTags(final String query) {
        // An empty box or no network clears the list without a request.
        if (TextUtils.isEmpty(query) || !NetworkUtils.isConnected(this)) {
            showTags(new ArrayList<TagSearchResult>());
            return;
        }
        UserApi.requestTagSearchResults(this, query, new ApiRequests.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                // Example: typing "be" then "bea" sends two requests; if the "be" reply lands
                // after the box reads "bea", it is dropped.
                if (query.equals(searchInput.getText().toString().trim())) {
                    showTags(ResultParser.parseTagSearchList(result));
                }
            }

            @Override
            public void onError(int status, String error) {
                // Status 1011 clears the list, again only for the current text; other errors go to
                // the shared handler whatever the text.
                if (status == 1011) {
                    if (query.equals(searchInput.getText().toString().trim())) {
                        showTags(new ArrayList<TagSearchResult>());
                    }
                } else {
                    ApiRequests.handleRESTError(getApplicationContext(), status);
                }
            }
        });
    }

    private void showTags(ArrayList<TagSearchResult> found) {
        tags.clear();
        tags.addAll(found);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item is the tag text itself, which becomes the search term.
        openResult(adapter.getItem(position), TAG_SEARCH_TYPE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed, so "tokyo " asks for the same tags as "tokyo".
        requestTags(s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button closes the keyboard first, then finish plays the closing animation.
            KeyboardUtils.close(getApplicationContext(), searchInput);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
