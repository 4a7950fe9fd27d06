/*
 * Tag picker panel that starts hidden and is revealed by show(). Typing a non-shrinking change
 * sends a tag search for the current text. The response is shown only if its keyword is still the
 * latest one sent, and it fills a suggestion list that also marks the chosen tags. Tags are added
 * from the editor's GO, SEARCH or DONE action (with a "#" prefix), from a tapped suggestion, or
 * from setTags. Each tag appears as a chip that removes itself on tap. The tags list is the single
 * record of chosen tags, shared with the adapter and returned by getTags.
 */
package com.taldaro.mingle.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.ResultParser;
import com.taldaro.api.RestfulListener;
import com.taldaro.media.TextHelper;
import com.taldaro.mingle.register.image.TagSuggestAdapter;
import com.taldaro.mingle.register.view.MaxScrollView;
import com.taldaro.travalloon.R;
import com.taldaro.view.TvFlowLayout;

import java.util.ArrayList;

public class MingleInputTagFragment extends AbsMingleTagFragment implements AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, TextWatcher, RestfulListener {

    /**
     * Its visibility is what isShowing reports; it is set in onViewCreated, so isShowing and show
     * need the view to exist.
     */
    private View rootView;

    private EditText tagEditText;
    private MaxScrollView tagScrollView;
    private TvFlowLayout tagFlowLayout;
    private TagSuggestAdapter suggestAdapter;

    /**
     * The latest typed text; lastKeyword is the last one actually sent. Together they drop
     * repeated requests and stale responses.
     */
    private String keyword;
    private String lastKeyword;

    /**
     * Chosen tags in display order without duplicates. getTags returns this list itself, and it is
     * null until onViewCreated runs.
     */
    private ArrayList<String> tags;

    private Context context;

    public ArrayList<String> getTags() {
        return tags;
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mingle_input_tag_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();

        rootView = view;
        // Hidden at first; only show() makes the panel visible.
        rootView.setVisibility(View.GONE);

        tags = new ArrayList<>();
        tagEditText = (EditText) view.findViewById(R.id.edit_tag);
        tagEditText.addTextChangedListener(this);
        tagEditText.setOnEditorActionListener(this);
        tagEditText.setFilters(new InputFilter[]{TextHelper.sTagFilter});
        tagScrollView = (MaxScrollView) view.findViewById(R.id.flow_tag_container);
        tagFlowLayout = (TvFlowLayout) view.findViewById(R.id.flow_tag);

        suggestAdapter = new TagSuggestAdapter(getActivity());

        ListView suggestListView = (ListView) view.findViewById(R.id.suggest_tag_list);
        suggestListView.setAdapter(suggestAdapter);
        suggestListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only these three actions add a tag, but true is returned for every action, so the editor
        // never falls back to its default action handling.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            String candidate = v.getText().toString().trim();

            // addTag rejects only duplicates, so the count and length limits are checked here. For
            // example, typing "  paris " adds "#paris"; tapped suggestions are added exactly as
            // the adapter returns them.
            if (isTagCountAllowed(tags.size()) && isValidTagLength(candidate)) {
                addTag(String.format("#%s", candidate));
            }
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        addTag(suggestAdapter.getItem(position));
        // Refreshes the list so the newly chosen tag is marked.
        suggestAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Searches only when the text is non-empty and the edit did not shrink it. Deleting a
        // character (before 1, count 0) is skipped, and so is clearing the field in addTag.
        if (!TextUtils.isEmpty(s) && count >= before) {
            keyword = s.toString();
            request(0, true);
        }
    }

    @Override
    public void request(int orderBy, boolean silently) {
        // Skips the request when the keyword equals the last one sent. For example, typing "par",
        // deleting to "pa" (no search) and typing "r" again sends nothing, and the "par"
        // suggestions stay.
        if (!TextUtils.isEmpty(keyword) && !keyword.equals(lastKeyword)) {
            // Captured so each callback can tell whether its keyword is still the latest one sent.
            final String requestedKeyword = keyword;
            ApiUrls.with(context).load(ApiUrls.Endpoints.QuestionEndpoints.searchTag(keyword))
                    .listen(new RestfulListener() {
                        @Override
                        public void onSuccess(String body) {
                            // Only the response for the most recently sent keyword is shown.
                            if (requestedKeyword.equals(lastKeyword)) {
                                MingleInputTagFragment.this.onSuccess(body);
                            }
                        }

                        @Override
                        public void onError(int status, String errorMessage) {
                            // A 1011 for an outdated keyword is dropped; every other error is
                            // passed on, whichever keyword caused it.
                            if (status != 1011 || requestedKeyword.equals(lastKeyword)) {
                                MingleInputTagFragment.this.onError(status, errorMessage);
                            }
                        }

                        @Override
                        public void request(int method, boolean silently) {
                            MingleInputTagFragment.this.request(method, silently);
                        }
                    })
                    .silently(silently)
                    .exe();

            // Updated as soon as the request goes out, before any response, so callbacks compare
            // against the newest request.
            lastKeyword = keyword;
        }
    }

    @Override
    public void onSuccess(String body) {
        // Parses only while the current keyword still equals the last one sent.
        if (lastKeyword.equals(keyword)) {
            onTagsLoaded(ResultParser.parseTagMatchList(body));
        }
    }

    @Override
    public void onError(int status, String errorMessage) {
        // 1011 becomes an empty list, which clears the suggestions; 408 becomes null, which
        // onTagsLoaded ignores, so the old suggestions stay; other codes go to the shared REST
        // error handler.
        if (status == 1011) {
            onTagsLoaded(new ArrayList<>());
        } else if (status == 408) {
            onTagsLoaded(null);
        } else {
            ApiRequests.handleRESTError(context, status);
        }
    }

    public void setTags(ArrayList<String> tags) {
        // A null list is ignored, and duplicates are skipped one by one in addTag; this needs
        // onViewCreated to have run.
        if (tags != null) {
            for (String tag : tags) {
                addTag(tag);
            }
        }
    }

    public void show(String tagName) {
        // Suggestions are refreshed for the given name before the panel is shown.
        suggestTags(tagName);
        rootView.setVisibility(View.VISIBLE);
    }

    private void addTag(final String tag) {
        if (!tags.contains(tag)) {
            TextView tagView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.ask_register_tag_text, tagFlowLayout, false);
            tagView.setText(tag);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip removes its own view and the captured tag string, then updates the
                    // suggestion marks and hides the container once no tags remain.
                    tagFlowLayout.removeView(v);
                    tags.remove(tag);
                    suggestAdapter.setSelectTags(tags);
                    suggestAdapter.notifyDataSetChanged();
                    tagScrollView.setVisibility(isPositiveCount(tags.size()) ? View.VISIBLE : View.GONE);
                }
            });

            tags.add(tag);
            tagFlowLayout.addView(tagView);

            // Clearing the input calls onTextChanged with empty text, which the isEmpty check
            // ignores, so no search is sent.
            tagEditText.setText(null);
            tagScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onTagsLoaded(ArrayList<String> matchedTags) {
        // Ignores null results and results that arrive after the fragment is detached.
        if (isAdded() && matchedTags != null) {
            suggestAdapter.setTags(matchedTags);
            suggestAdapter.setSelectTags(tags);
            suggestAdapter.notifyDataSetChanged();
        }
    }
}
