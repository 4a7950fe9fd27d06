/*
 * Hosts the card viewer: a toolbar with a page counter and bookmark action above three fragments
 * for pages, bottom menu and audio. onCreate reads book data from the intent, points the asset
 * directory at the book and hands the cards to each fragment. It then restores the last saved page
 * by posting a PageHolder, which the pager turns into a page change. Page-change events update the
 * current page, the bookmark icon and the counter, and the page is saved on every pause. Single
 * taps slide the toolbar and counter up out of view and back.
 */
package com.taldaro.vallooncard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.taldaro.event.EventBus;
import com.taldaro.model.ContentBlock;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.events.Flag;
import com.taldaro.vallooncard.dialog.GuideDialog;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ValloonCardActivity extends AbsValloonCardActivity {
    /**
     * Mirrors whether the current page is bookmarked. updateBookmarkIcon sets it from the store
     * and toggleBookmark flips it.
     */
    private int bookmarkState = ValloonCardConstants.BOOKMARK_STATE_DESELECT;
    private int pageCount;
    private int currentPage;
    private Toolbar toolbar;
    private AppCompatTextView pageText;
    private boolean menuVisible = true;
    private MenuItem bookmarkItem;
    private String bookId;

    private void showGuideIfNeeded() {
        if (!ValloonCardHelper.isShownGuide(this)) {
            Dialog dialog = new GuideDialog(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private void toggleBookmark() {
        // Updates the icon and the store together, then posts the new state so the pager's
        // bookmark mark follows without reading the store.
        switch (bookmarkState) {
            case ValloonCardConstants.BOOKMARK_STATE_DESELECT:
                bookmarkState = ValloonCardConstants.BOOKMARK_STATE_SELECT;
                bookmarkItem.setIcon(R.drawable.vc_bookmark_select_bg);
                addBookmark(bookId, currentPage);
                break;

            case ValloonCardConstants.BOOKMARK_STATE_SELECT:
                bookmarkState = ValloonCardConstants.BOOKMARK_STATE_DESELECT;
                bookmarkItem.setIcon(R.drawable.vc_bookmark_bg);
                removeBookmark(bookId, currentPage);
                break;
        }
        EventBus.post(new IntentHolders.BookmarkHolder(bookmarkState));
    }

    private void updateBookmarkIcon() {
        // The menu item may not exist yet when the first page change arrives; onCreateOptionsMenu
        // calls this again once the item is known.
        if (bookmarkItem != null) {
            if (hasBookmark(bookId, currentPage)) {
                bookmarkState = ValloonCardConstants.BOOKMARK_STATE_SELECT;
                bookmarkItem.setIcon(R.drawable.vc_bookmark_select_bg);
            } else {
                bookmarkState = ValloonCardConstants.BOOKMARK_STATE_DESELECT;
                bookmarkItem.setIcon(R.drawable.vc_bookmark_bg);
            }
        }
    }

    @Subscribe
    public void onChangeCardPage(IntentHolders.PositionInfo info) {
        currentPage = info.position;
        updateBookmarkIcon();
        // Converts the 0-based position for display: position 0 of 12 pages shows 1 and 12 in the
        // vc_page_num string.
        pageText.setText(getString(R.string.vc_page_num, (currentPage + 1), pageCount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vallooncard_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pageText = (AppCompatTextView) findViewById(R.id.tv_vc_page);

        ContentsFragment f1 = (ContentsFragment) getSupportFragmentManager().findFragmentById(R.id.f_vc_contents);
        BottomMenuFragment f2 = (BottomMenuFragment) getSupportFragmentManager().findFragmentById(R.id.f_vc_bottom_menu);
        AudioFragment f3 = (AudioFragment) getSupportFragmentManager().findFragmentById(R.id.f_vc_audio);

        Intent i = getIntent();

        if (i != null) {
            ArrayList<ContentBlock> cards;
            String title = i.getStringExtra("title");
            // page_num is the total card count used in the counter, not a start page.
            pageCount = i.getIntExtra("page_num", 0);
            cards = i.getParcelableArrayListExtra("valloon_card");
            double version = i.getDoubleExtra("version", 0.0);

            bookId = i.getStringExtra("bid");
            int storage = i.getIntExtra("storage", 0);
            setTitle("");

            String coverImage = i.getStringExtra("vc_book_cover");
            // Must run before the fragments receive data and before any page change, since
            // AudioFragment builds sound paths from BASE_DIR.
            setBaseDir(storage, bookId);

            f1.setData(cards, bookId);
            f2.setData(cards, title, bookId, coverImage, version);
            f3.setData(cards);

            // The saved page is the 0-based pager position stored by onPause.
            currentPage = getSavedPage(bookId);
            pageText.setText(getString(R.string.vc_page_num, (currentPage + 1), pageCount));
            // Registers before posting so this activity's own page-change handler receives the
            // event chain that the post starts.
            EventBus.register(this);
            EventBus.post(new IntentHolders.PageHolder(currentPage));
        }

        showGuideIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vallooncard_main_menu, menu);
        // The bookmark action is taken to be the menu's first item.
        bookmarkItem = menu.getItem(0);
        updateBookmarkIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_bookmark:
                toggleBookmark();
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "ValloonCard";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so leaving the screen in any way records the current page.
        savePage(bookId, currentPage);
    }

    @Subscribe
    public void onSingleTap(Flag.SingleTap tap) {
        if (menuVisible) {
            menuVisible = false;
            // Shifts up by the toolbar's bottom edge, and the page text moves by the same distance
            // so both hide together.
            toolbar.animate()
                    .translationY(-toolbar.getBottom())
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            pageText.animate()
                    .translationY(-toolbar.getBottom())
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        } else {
            menuVisible = true;
            toolbar.animate()
                    .translationY(0)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            pageText.animate()
                    .translationY(0)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }
}
