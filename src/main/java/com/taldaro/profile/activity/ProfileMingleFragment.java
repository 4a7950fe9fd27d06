/*
 * Shows one profile tab's cards in a grid that loads more pages as the user scrolls. onViewCreated
 * reads the user id and tab from the arguments, builds the list and requests offset 0, and
 * onSeeMore requests the next page at an offset equal to the number of real cards held. Responses
 * reach onSuccess or onError, and both end in showItems or finishProgress. While more pages may
 * exist, a sentinel loadingItem sits at the end of the list. showItems takes it out before merging
 * a page and puts it back afterwards.
 */
package com.taldaro.profile.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;
import com.taldaro.model.MingleCard;
import com.taldaro.mingle.search.adapter.MingleCardAdapter;
import com.taldaro.travalloon.R;
import com.taldaro.view.SensitiveRecyclerView;

import java.util.ArrayList;

/**
 * Mingle card list fragment.
 *
 * @see MingleCardAdapter for card adapter.
 * @see MingleCard for card data model.
 */
public class ProfileMingleFragment extends ProfileListFragment
        implements SensitiveRecyclerView.SeeMoreListener {

    private Context activityContext;
    private int tabIndex;

    private String userId;

    /**
     * Backing list handed to the adapter; it may end with loadingItem, which is not a real result.
     */
    private ArrayList<MingleCard> minglings;
    private MingleCardAdapter mingleAdapter;
    private SensitiveRecyclerView mingleList;
    /**
     * Sentinel card kept as the last element while more pages are expected; it is left out of the
     * paging offset.
     */
    private MingleCard loadingItem;
    private TextView emptyMessageView;
    private FrameLayout progressWrapper;
    /**
     * Set before each request and read when the response arrives. Every assignment shown sets it
     * to false, so new cards are appended after existing ones.
     */
    private boolean isRefresh = false;

    /**
     * Creates an instance of {@code ProfileMingleFragment}.
     *
     * @param userId the user ID.
     * @param index  the selected tab of the user page.
     * @return an instance of {@code ProfileMingleFragment}.
     */
    public static ProfileMingleFragment newInstance (String userId, int index) {
        // The argument keys must match the ones onViewCreated reads.
        ProfileMingleFragment fragment = new ProfileMingleFragment ();
        Bundle data = new Bundle ();
        data.putString ("user_id", userId);
        data.putInt ("my_mingle_tab_index", index);
        fragment.setArguments (data);
        return fragment;
    }

    @Override
    protected void showItems (ArrayList<MingleCard> cards, boolean isRefresh) {
        // A response can arrive after the fragment is detached, when its views must not be
        // touched.
        if (!isAdded ()) {
            return;
        }

        // Null comes from a 408 timeout in onError and shows the network message in place of the
        // list.
        if (cards == null) {
            emptyMessageView.setText (R.string.required_network_message);
            emptyMessageView.setVisibility (View.VISIBLE);
            mingleList.setVisibility (View.GONE);
        } else {
            // An empty page marks the end of the list, so the sentinel is not added back.
            boolean hasMore = !(cards.size () == 0);
            mingleList.setHasMore (hasMore);

            // The removal is notified at the sentinel's index before it leaves the list. This lets
            // new cards go in ahead of it.
            if (minglings.contains (loadingItem)) {
                mingleAdapter.notifyItemRemoved (minglings.indexOf (loadingItem));
                minglings.remove (loadingItem);
            }

            // Example: 20 cards plus the sentinel become 20 once the sentinel is removed, so a
            // page of 10 new cards fills positions 20 to 29 and counts ends at 10.
            int startIndex = (isRefresh) ? 0 : minglings.size ();
            int counts = 0;
            for (MingleCard card : cards) {
                // A card already held, by equals, replaces the old entry in place and is not
                // counted as an insertion.
                if (!minglings.contains (card)) {
                    minglings.add (startIndex + counts, card);
                    counts++;
                } else {
                    int index = minglings.indexOf (card);
                    minglings.set (index, card);
                }
            }

            if (hasMore) {
                minglings.add (loadingItem);
            }

            mingleAdapter.setMinglings (minglings);
            // The sentinel gets its own insert notice only when real cards were added. If no card
            // was added, a full refresh covers the removed sentinel and any replaced cards.
            mingleAdapter.notifyItemRangeInserted (startIndex, counts);
            if (hasMore && counts > 0) {
                mingleAdapter.notifyItemInserted (minglings.size () - 1);
            }
            if (counts == 0) {
                mingleAdapter.notifyDataSetChanged ();
            }

            emptyMessageView.setText (getEmptyMessageId (tabIndex));
            emptyMessageView.setVisibility (hasItems (minglings.size ()) ? View.GONE : View.VISIBLE);
            mingleList.setVisibility (hasItems (minglings.size ()) ? View.VISIBLE : View.GONE);
        }

        progressWrapper.setVisibility (View.GONE);
        mingleList.finishLoading ();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate (R.layout.profile_mingle_fragment, container, false);
    }

    @Override
    public void onError (int status, String message) {
        // Status 1011 is treated as an empty page, which ends paging. Status 408 takes the null
        // path. Other statuses go to the shared REST error handler, and the loading indicator is
        // stopped.
        if (status == 1011) {
            showItems (new ArrayList<MingleCard> (), isRefresh);
        } else if (status == 408) {
            showItems (null, isRefresh);
        } else {
            ApiRequests.handleRESTError (activityContext, status);
            finishProgress ();
        }
    }

    /**
     * Implements SeeMoreListener method.
     */
    @Override
    public void onSeeMore () {
        mingleList.startLoading ();

        // The sentinel is not counted: 20 cards plus the sentinel give offset 20.
        int offset = (minglings.contains (loadingItem)) ? minglings.size () - 1 : minglings.size ();
        isRefresh = false;
        request (offset, true);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);
        activityContext = getActivity ();
        minglings = new ArrayList<> ();
        loadingItem = new MingleCard (3);

        emptyMessageView = (TextView) view.findViewById (R.id.tv_mingle_message);
        progressWrapper = (FrameLayout) view.findViewById (R.id.progress_wrapper);

        Bundle args = getArguments ();
        if (args != null) {
            userId = args.getString ("user_id");
            tabIndex = args.getInt ("my_mingle_tab_index");

            mingleAdapter = new MingleCardAdapter (getActivity ());
            mingleList = (SensitiveRecyclerView) view.findViewById (R.id.profile_mingle_list);
            mingleList.setHasFixedSize (true);
            // A grid with the span count from resources; orientation 1 is vertical.
            mingleList.setLayoutManager (new GridLayoutManager (getActivity (), getResources ().getInteger (R.integer.mingle_card_span_count), 1, false));
            mingleList.setAdapter (mingleAdapter);
            mingleList.setOnSeeMoreListener (this);

            isRefresh = false;
            // The first page is requested only when arguments exist, because the user id and tab
            // come from them.
            request (0, true);
        }
    }

    @Override
    public void request (int offset, boolean loadMore) {
        loadList (userId, tabIndex, offset, true);
    }

    /**
     * Implements RestfulListener method.
     */
    @Override
    public void onSuccess (String result) {
        // An empty body returns without calling showItems; only the loading indicator is
        // finished.
        if (TextUtils.isEmpty (result)) {
            // The list is left as it is; only the loading indicators are stopped.
            finishProgress ();
            return;
        }

        ArrayList<MingleCard> cards = ResultParser.parseMinglings (result);
        showItems (cards, isRefresh);
    }

    /**
     * Hides the progress views without touching the list; it is skipped once the fragment is
     * detached.
     */
    private void finishProgress () {
        if (!isAdded ()) {
            return;
        }
        progressWrapper.setVisibility (View.GONE);
        mingleList.finishLoading ();
    }
}
