/*
 * Searches both the book's indexed page texts and the note database, and moves its wrapper out of
 * the soft keyboard's way. A global layout listener, added in the constructor and removed on
 * detach, compares the screen height with PageLayout.VIEW_HEIGHT to detect the keyboard and slides
 * the wrapper up or back. searchByType picks which sources to query and concatenates their
 * results, notes before book pages. Each book hit carries a zero-based page and a short excerpt
 * around the match.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.taldaro.db.NoteDb;
import com.taldaro.db.SearchResult;
import com.taldaro.device.ScreenUtils;
import com.taldaro.ui.ViewAnimations;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.data.SearchIndex;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public abstract class SearchPanel extends OrientedAlignedPanel {

    /**
     * Pixel gap between the full view height and the current screen height above which the
     * keyboard counts as shown.
     */
    private static final int KEYBOARD_HEIGHT_THRESHOLD = 150;

    private ArrayList<LObject> bookTexts;

    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // State kept between layout passes, so each keyboard appearance moves the wrapper once and
        // its return restores the recorded start position.
        private boolean keyboardShown = false;

        private int keyboardHeight = 0;

        private float wrapperStartY = 0;

        @Override
        public void onGlobalLayout() {
            int height = ScreenUtils.getHeight(getContext());

            // Only vertical panels are moved. Example: a VIEW_HEIGHT of 1920 and a screen height
            // of 1200 give a gap of 720, over the threshold, so the keyboard is treated as open.
            if (!keyboardShown
                    && PageLayout.VIEW_HEIGHT - height > KEYBOARD_HEIGHT_THRESHOLD
                    && getOrientation() == LinearLayout.VERTICAL) {

                // The offset kept between the keyboard and the wrapper: the tag's height, or else
                // the space below the wrapper's bottom edge.
                int keyboardTop = 0;
                if (getTag() != null) {
                    keyboardTop = getTag().getHeight();
                }

                if (keyboardTop == 0 && getWrapper() != null) {
                    keyboardTop = PageLayout.VIEW_HEIGHT - getWrapper().getBottom();
                }

                keyboardShown = true;
                keyboardHeight = PageLayout.VIEW_HEIGHT - height;
                wrapperStartY = getWrapper() == null ? 0 : getWrapper().getY();
                // Example: start y 1500, a keyboard height of 720 and an offset of 100 move the
                // wrapper to y 880.
                ViewAnimations.move(
                        getWrapper(),
                        "y",
                        320,
                        wrapperStartY,
                        wrapperStartY - keyboardHeight + keyboardTop);
            }

            // The test is strictly below the threshold, so a gap of exactly 150 neither opens nor
            // closes. The wrapper returns from its current y to the start recorded when the
            // keyboard appeared.
            if (keyboardShown && PageLayout.VIEW_HEIGHT - height < KEYBOARD_HEIGHT_THRESHOLD) {
                float y = getWrapper() != null ? getWrapper().getY() : 0;
                keyboardShown = false;
                ViewAnimations.move(
                        getWrapper(),
                        "y",
                        320,
                        y,
                        wrapperStartY);
            }
        }
    };

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        // Fetched once at construction; searchBookText does not reload it.
        bookTexts = SearchIndex.get();
    }

    protected void unregisterLayoutListener() {
        getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
    }

    protected ArrayList<SearchResult> searchBookText(String keyword) {
        ArrayList<SearchResult> results = new ArrayList<>();

        // Case sensitivity comes from a boolean resource rather than from the caller.
        final boolean ignoreCase = getResources().getBoolean(R.bool.search_ignore_case);
        if (bookTexts != null && keyword != null) {
            for (LObject book : bookTexts) {
                // Line breaks are removed before matching, so a keyword can match across them and
                // the excerpt comes out on one line.
                String text = book.value.replace("\n", "");
                int index = -1;

                if (ignoreCase) {
                    if (text != null) {
                        index = text.toLowerCase().indexOf(keyword.toLowerCase());
                    }
                } else if (text != null) {
                    index = text.indexOf(keyword);
                }

                // Only the first match on each page is reported. The excerpt spans up to 15
                // characters on each side: a match at index 40 of a 50-character text gives
                // characters 25 to 50.
                if (index >= 0) {
                    int startIndex = index - 15 > 0 ? index - 15 : 0;
                    int endIndex = index + 15 >= text.length() ? text.length() : index + 15;

                    final SearchResult result = new SearchResult();
                    result.type = SearchResult.TYPE_BOOK;
                    // The page's "num" child is one-based, while results use zero-based pages.
                    result.page = Integer.parseInt(book.getChildObject("num").value) - 1;
                    result.text = text.substring(startIndex, endIndex) + "...";
                    results.add(result);
                }
            }
        }

        return results;
    }

    protected ArrayList<SearchResult> searchDatabase(String keyword) {
        NoteDb noteDb = NoteDb.getInstance(getContext());
        // Searches the notes stored for the current book code.
        return noteDb.search(BookConfig.BOOK_CODE, keyword, 1);
    }

    /**
     * Without a tag. The wrapper is the search_wrapper child in both init variants.
     */
    public void init(View newAlignerView, int orientation) {
        super.init(
                newAlignerView,
                orientation,
                R.id.search_wrapper,
                -1
        );
    }

    /**
     * The tag id is looked up by name, so if R.id has no search_tag, findResourceId returns -1 and
     * init skips the tag.
     */
    public void init(View newAlignerView, int orientation, boolean useTag) {
        super.init(
                newAlignerView,
                orientation,
                R.id.search_wrapper,
                useTag ? findResourceId("search_tag") : -1
        );
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed here so a detached panel stops reacting to layout passes.
        getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
    }

    protected ArrayList<SearchResult> searchByType(int type, String keyword) {
        ArrayList<SearchResult> results = new ArrayList<>();

        // A null or empty keyword returns an empty list without querying either source.
        if (keyword == null || keyword.equals("")) {
            return results;
        }

        // TYPE_ALL queries both sources, notes first. Any other type value returns an empty list.
        if (type == SearchResult.TYPE_NOTE || type == SearchResult.TYPE_ALL) {
            results.addAll(searchDatabase(keyword));
        }

        if (type == SearchResult.TYPE_BOOK || type == SearchResult.TYPE_ALL) {
            results.addAll(searchBookText(keyword));
        }

        return results;
    }

}
