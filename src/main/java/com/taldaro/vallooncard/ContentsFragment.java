/*
 * Hosts the cards in a pager and shows a bookmark mark for the current page, acting as the source
 * of page-change and tap events for the other card fragments. Jump requests arrive as PageHolder
 * events. Bookmark toggles arrive as BookmarkHolder events and change only the mark. The scroll
 * state tracked from the pager decides whether lifting a finger counts as a tap.
 */
package com.taldaro.vallooncard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.BookmarkStore;
import com.taldaro.event.EventBus;
import com.taldaro.model.ContentBlock;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.events.Flag;
import com.taldaro.vallooncard.adapter.CardPagerAdapter;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Card pager. It posts PositionInfo when a page is selected and Flag.SingleTap when the user taps
 * without scrolling.
 */
public class ContentsFragment extends Fragment {
    private CardPagerAdapter pagerAdapter;
    private ViewPager contentsPager;
    private ImageView bookmarkIcon;
    private ArrayList<ContentBlock> cards;
    /**
     * Starts idle so that a tap before any scroll is reported.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private String bookId;

    @Subscribe
    public void onBookmarkCardPage(IntentHolders.BookmarkHolder holder) {
        // Follows the activity's toggle directly instead of querying the store again.
        bookmarkIcon.setVisibility(holder.bookmarkState == ValloonCardConstants.BOOKMARK_STATE_SELECT ? View.VISIBLE : View.GONE);
    }

    private void onCardPageChanged(int position) {
        // Reads the store on each page change so the mark matches saved bookmarks. The key is the
        // 0-based position, the same one the activity stores with.
        bookmarkIcon.setVisibility(BookmarkStore.getInstance(getActivity()).exist(bookId, position) ? View.VISIBLE : View.GONE);
        EventBus.post(new IntentHolders.PositionInfo(position));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vallooncard_contents_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    @Subscribe
    public void onJumpToCardPage(IntentHolders.PageHolder holder) {
        // ViewPager does not call onPageSelected when the target is already current, so the local
        // handler runs directly.
        if (contentsPager.getCurrentItem() == holder.page) {
            onCardPageChanged(holder.page);
        }
        // Smooth scroll. For a different target the pager's onPageSelected calls the handler, so
        // each jump ends in one PositionInfo post.
        contentsPager.setCurrentItem(holder.page, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cards = new ArrayList<>();
        bookmarkIcon = (ImageView) view.findViewById(R.id.iv_bookmark);
        contentsPager = (ViewPager) view.findViewById(R.id.contents_pager);
        pagerAdapter = new CardPagerAdapter(getActivity());
        contentsPager.setAdapter(pagerAdapter);
        contentsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onCardPageChanged(position);
            }
        });
        contentsPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Only a lift while the pager is idle counts as a tap, so the end of a swipe,
                // while dragging or settling, does not toggle the menus.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                        EventBus.post(new Flag.SingleTap());
                    }
                }
                // Returns false so the pager still receives the touch and can swipe.
                return result;
            }
        });
        EventBus.register(this);
    }

    public void setData(ArrayList<ContentBlock> array, String bookId) {
        cards = array;
        this.bookId = bookId;
        pagerAdapter.setData(array);
        // Redraws the pager with the new list.
        pagerAdapter.notifyDataSetChanged();
    }
}
