/*
 * Shows the mingle feed as a grid of cards under a full-width header, and keeps the fragment's own
 * cards list in step with the FeedAdapter. onViewCreated builds the grid, asks for the editor
 * picks and the first page, and registers with EventBus; onDestroyView unregisters. Loaded pages
 * arrive through onQuestionsLoaded. Bus events change or remove single cards by id. Adapter
 * positions are list indexes plus one, because the header sits at position 0. A placeholder card
 * marks "more to load" at the end of the list and is counted apart when paging.
 */
package com.taldaro.mingle;

import static com.taldaro.mingle.MingleConstants.PARAM_IMAGE_PREFACE;
import static com.taldaro.mingle.MingleConstants.PARAM_TYPE;
import static com.taldaro.mingle.MingleConstants.REQ_REGISTER_POST;
import static com.taldaro.mingle.MingleConstants.REQ_SET_TYPE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.taldaro.m.model.ContentHolders;
import com.taldaro.media.InputValidator;
import com.taldaro.media.Navigator;
import com.taldaro.media.OnToolbarClickListener;
import com.taldaro.model.MingleCard;
import com.taldaro.tutorial.TutorialPopup;
import com.taldaro.tutorial.TutorialPrefs;
import com.taldaro.event.EventBus;
import com.taldaro.mingle.feed.FeedAdapter;
import com.taldaro.session.LaunchStarter;
import com.taldaro.travalloon.R;
import com.taldaro.device.ScreenUtils;
import com.taldaro.view.SensitiveRecyclerView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MingleFragment extends MingleListFragment
        implements OnToolbarClickListener, SensitiveRecyclerView.SeeMoreListener {

    private Context context;
    private TutorialPopup registerPopup;

    private SensitiveRecyclerView recyclerView;
    private View rootView;
    private ArrayList<MingleCard> cards;
    private MingleCard loadingItem;
    private FeedAdapter adapter;
    private GridLayoutManager layoutManager;

    @Override
    public String getScreenName() {
        return "Mingle";
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setHasOptionsMenu(true);
        this.rootView = rootView;
        this.context = getActivity();
        this.cards = new ArrayList<>();
        // Placeholder card that is appended after the real cards while more pages may exist.
        // onSeeMore and onQuestionsLoaded look for it to work out offsets and to move it to the
        // end.
        loadingItem = new MingleCard(3);
        adapter = new FeedAdapter(context, getRefreshLayout());
        layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.mingle_card_span_count), GridLayoutManager.VERTICAL, false);
        // Header rows take the whole row and every other row takes one column; with a span count
        // of 2, the header spans 2 and each card spans 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView = (SensitiveRecyclerView) rootView.findViewById(R.id.mingle_card_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnSeeMoreListener(this);
        // Order matters here: the adapter and list exist before any load, so the results have
        // somewhere to go.
        showRegisterPopup();

        loadEditorQuestions();
        refreshQuestions(false);

        EventBus.register(this);
    }

    @Subscribe
    public void onChangePostGood(ContentHolders.LikeCount likeCount) {
        // Updates the first card whose id matches and redraws only that row; the adapter position
        // is i + 1 because of the header.
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            if (cards.get(i).id == likeCount.id) {
                cards.get(i).like_count = likeCount.goodCount;
                adapter.notifyItemChanged(i + 1);//header location
                break;
            }
        }
    }

    @Subscribe
    public void onRefreshMingle(ContentHolders.RefreshMingleMarker marker) {
        showProgress();
        refreshQuestions(true);
    }

    @Subscribe
    public void onMingleDeleted(ContentHolders.MingleHolder mingleHolder) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).id == mingleHolder.mingleId) {
                // The card is removed from the list and the adapter is handed the list before the
                // removal is announced, so its count already agrees with the notification.
                cards.remove(i);
                adapter.setCardItems(cards);
                adapter.notifyItemRemoved(i + 1); //header location
                break;
            }
        }
    }

    @Subscribe
    public void onAnswerAdded(ContentHolders.CountHolder countHolder) {
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            if (cards.get(i).id == countHolder.id) {
                cards.get(i).answers_count = countHolder.count;
                adapter.notifyItemChanged(i + 1);//header location
                break;
            }
        }
    }

    @Subscribe
    public void onAnswerRemoved(ContentHolders.PositionHolder positionHolder) {
        int size = cards.size();
        for (int i = 0; i < size; i++) {
            if (cards.get(i).id == positionHolder.id) {
                // Each removal event lowers the count by exactly one, rather than setting a value
                // sent by the event.
                cards.get(i).answers_count -= 1;
                adapter.notifyItemChanged(i + 1);//header location
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mingle, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.ask_home_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_ask_register:
                // Any tutorial popup that is still showing is released before leaving this screen.
                if (registerPopup != null) {
                    registerPopup.release(true);
                }
                // Members open the type picker, whose result returns through REQ_SET_TYPE to
                // onActivityResult. For a browsing user, LaunchStarter.start runs instead.
                if (!InputValidator.isBrowsingUser(context)) {
                    Navigator.mingleRegType(this, REQ_SET_TYPE);
                } else {
                    LaunchStarter.start(context);
                }
                return true;
            case R.id.menu_ask_search:
                openSearch();
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.step_back);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onToolbarClick() {
        // Estimates how far the list has scrolled: the top child's adapter position times its
        // height, or its Y offset when it is the first row. For example, position 100 with a
        // height of 400 gives 40000, which jumps straight to the top.
        View topView = recyclerView.getChildAt(0);
        int itemHeight = topView.getHeight();
        int offset = Math.abs(recyclerView.getChildPosition(topView) * itemHeight);
        if (offset == 0) {
            offset = (int) Math.abs(topView.getY());
        }
        // jump directly when far down the list, otherwise scroll smoothly
        if (offset < 30000) {
            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onSeeMore() {
        recyclerView.startLoading();
        // The next page starts after the real cards only; with 20 cards plus the placeholder the
        // size is 21, so the offset is 20.
        int offset = cards.contains(loadingItem) ? cards.size() - 1 : cards.size();
        loadQuestions(offset, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (registerPopup != null) {
            registerPopup.release();
        }
        // Pairs with EventBus.register in onViewCreated, so events stop reaching a view that is
        // gone.
        EventBus.unregister(this);
    }

    @Override
    protected void onEditorsLoaded(ArrayList<MingleCard> items) {
        // The featured items replace what the adapter shows only when the list is non-null and
        // hasMore accepts its size.
        if (items != null && hasMore(items.size())) {
            adapter.setFeaturedItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onQuestionsLoaded(ArrayList<MingleCard> items, boolean refresh) {
        if (items != null) {
            // An empty page means the end has been reached: the list stops asking for more and no
            // placeholder is added.
            boolean hasMore = items.size() != 0;
            recyclerView.setHasMore(hasMore);
            // The placeholder is taken out first so that new cards land before it; it is added
            // back at the end only if more may follow.
            if (cards.contains(loadingItem)) {
                adapter.notifyItemRemoved(cards.indexOf(loadingItem) + 1);//header location
                cards.remove(loadingItem);
            }
            // A refresh puts new cards at the top, and paging appends them. A card already present
            // is replaced where it stands and not counted. For example, a refresh with 3 new cards
            // and 2 known ones inserts the new ones at indexes 0 to 2 and notifies positions 1 to
            // 3.
            int start = refresh ? 0 : cards.size();
            int added = 0;
            for (MingleCard item : items) {
                if (!cards.contains(item)) {
                    cards.add(start + added, item);
                    ++added;
                } else {
                    cards.set(cards.indexOf(item), item);
                }
            }
            if (hasMore) {
                cards.add(loadingItem);
            }
            adapter.setCardItems(cards);
            adapter.notifyItemRangeInserted(start + 1, added);
            // The placeholder is the last card, at index size - 1, which is adapter position size
            // because of the header.
            if (hasMore) adapter.notifyItemInserted(cards.size());//header location
            // When nothing new was inserted, only in-place replacements may have happened, so the
            // whole list is redrawn to show them.
            if (added == 0) adapter.notifyDataSetChanged();
        }
        // Runs even when items is null, so the refresh spinner and the loading state always stop.
        getRefreshLayout().setRefreshing(false);
        recyclerView.finishLoading();

    }

    private void showRegisterPopup() {
        // The register tip appears only while its TutorialPrefs flag is set. It is posted 256 ms
        // later, and isAdded guards against the fragment having detached in the meantime.
        if (TutorialPrefs.get(context, "ask_register_popup")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // Places the popup at the top right, just below the status bar and the
                        // action bar.
                        final int offsetY =
                                ScreenUtils.getActionBarHeight(context) +
                                        ScreenUtils.getStatusBarHeight(context);
                        registerPopup = new TutorialPopup(context, "ask_register_popup",
                                R.string.ask_tutorial_message);
                        registerPopup.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, 0, offsetY);
                    }
                }
            }, 256);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_SET_TYPE:
                    // The type picker returns the chosen type and image prefix as extras, and
                    // registerMingle receives them.
                    registerMingle(data.getStringExtra(PARAM_TYPE), data.getStringExtra(PARAM_IMAGE_PREFACE));
                    break;
                case REQ_REGISTER_POST:
                    // After a new post, the feed reloads from the top so the post appears.
                    showProgress();
                    refreshQuestions(true);
                    break;
            }
        }
    }
}
