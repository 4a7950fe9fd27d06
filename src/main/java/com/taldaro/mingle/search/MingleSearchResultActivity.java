/*
 * Shows post search results in a grid and loads them page by page. onCreate reads the term and
 * type from the intent, binds the adapter to the results list and requests offset 0. Each see-more
 * event requests again from the current result count. onSuccess and onError both end the loading
 * state, and they use the adapter and list that onCreate sets up.
 */
package com.taldaro.mingle.search;

import static com.taldaro.mingle.MingleConstants.PARAM_SEARCH_TERM;
import static com.taldaro.mingle.MingleConstants.PARAM_SEARCH_TYPE;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.RestfulListener;
import com.taldaro.api.ResultParser;
import com.taldaro.mingle.search.adapter.MingleCardAdapter;
import com.taldaro.model.MingleCard;
import com.taldaro.travalloon.R;
import com.taldaro.device.NetworkUtils;
import com.taldaro.util.ListUtils;
import com.taldaro.view.SensitiveRecyclerView;
import com.taldaro.view.TraceCompatActivity;

import java.util.ArrayList;

/**
 * Grid of the posts found for a tag ("tag") or a text ("contents"), paged as the list reaches its
 * end.
 */
public class MingleSearchResultActivity extends TraceCompatActivity
        implements SensitiveRecyclerView.SeeMoreListener, RestfulListener {

    private SensitiveRecyclerView resultList;
    /**
     * Accumulates every page, and its size is the offset of the next request.
     */
    private ArrayList<MingleCard> results;
    private MingleCardAdapter adapter;
    private String searchTerm;
    private String searchType;

    @Override
    public String getScreenName() {
        return "Mingle-search-result";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mingle_search_result_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchTerm = getIntent().getStringExtra(PARAM_SEARCH_TERM);
        searchType = getIntent().getStringExtra(PARAM_SEARCH_TYPE);
        setTitle(getString(R.string.ask_search_result_title, searchTerm));

        results = new ArrayList<>();
        adapter = new MingleCardAdapter(this);
        // The adapter gets this list now, and onSuccess hands it the merged list again because
        // results is reassigned there.
        adapter.setMinglings(results);
        resultList = (SensitiveRecyclerView) findViewById(R.id.mingle_search_result_list);
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new GridLayoutManager(this,
                getResources().getInteger(R.integer.mingle_card_span_count), GridLayoutManager.VERTICAL, false));
        resultList.setAdapter(adapter);
        resultList.setOnSeeMoreListener(this);

        // The first page starts at offset 0 and is not silent, unlike later pages, which are
        // requested silently.
        request(0, false);
    }

    @Override
    public void onSeeMore() {
        resultList.startLoading();
        // The offset is the number of cards held, so with 20 cards the next request starts at 20.
        request(results.size(), true);
    }

    @Override
    public void request(int offset, boolean silently) {
        // Without a connection the loading state is ended here, and the request below is still
        // sent.
        if (!NetworkUtils.isConnected(this)) resultList.finishLoading();
        ApiUrls.with(this)
                .load(ApiUrls.Endpoints.QuestionEndpoints.search(searchTerm, searchType, offset))
                .listen(this)
                .silently(silently)
                .exe();
    }

    /**
     * An empty page ends the paging; the message shows only when nothing was found at all.
     */
    @Override
    public void onSuccess(String body) {
        ArrayList<MingleCard> cards = ResultParser.parseMinglings(body);
        // results is replaced by the list that ListUtils.addExclusively returns, which is why the
        // adapter is given it again below.
        results = ListUtils.addExclusively(results, cards);
        resultList.setHasMore(cards.size() != 0);
        adapter.setMinglings(results);
        adapter.notifyDataSetChanged();
        // This is checked on the merged list, so an empty later page keeps the earlier results and
        // shows no message.
        if (results.size() == 0) {
            TextView message = (TextView) findViewById(R.id.tv_mingle_search_result_empty);
            message.setText(getString(R.string.ask_search_empty_message, searchTerm));
            message.setVisibility(View.VISIBLE);
        }
        resultList.finishLoading();
    }

    @Override
    public void onError(int status, String message) {
        // Only the status is passed on, and the message text is not used. Ending loading here
        // matches onSuccess, so the indicator stops on both outcomes.
        ApiRequests.handleRESTError(getApplicationContext(), status);
        resultList.finishLoading();
    }

    @Override
    public void finish() {
        super.finish();
        // This is set after super.finish so the exit plays these animations, and the toolbar's up
        // button goes through here too.
        overridePendingTransition(R.anim.step_in, R.anim.slide_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
