/*
 * Thumbnail screen: a grid of page thumbnails with a page counter, a home button and four filter
 * radio buttons. The start page comes from the "page" intent extra. Tapping a cell posts a
 * States.PageJump with the tapped page and the start page on the EventBus, then closes the screen.
 * On a configuration change the layout is reloaded without recreating the activity. The old grid's
 * first visible position and the checked radio id are read into selectionPosition and currentType
 * first, then initViews rebuilds the views and adapter, and restoreSelection re-checks that radio
 * and scrolls back.
 */
package com.taldaro.viewer.thumbnail;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.R;
import com.taldaro.viewer.events.States;

public class ThumbnailActivity extends AbsThumbnailActivity {

    // Instance variables
    private GridView gridView;
    private ThumbnailAdapter adapter;
    private TextView currentPageView;
    private TextView totalPageView;
    private RadioButton allRadio;
    private RadioButton bookmarkRadio;
    private RadioButton photoRadio;
    private RadioButton noteRadio;
    private Button homeButton;
    private int startPage;
    private int selectionPosition;
    /**
     * Holds a radio button view id, not an adapter TYPE_ value.
     */
    private int currentType = R.id.thumbnail_menu_all;

    private void initViews() {
        homeButton = (Button) findViewById(R.id.btn_thumbnail_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        currentPageView = (TextView) findViewById(R.id.thumbnail_menu_page_current);
        // Labels the start page, not whichever cell is first visible.
        currentPageView.setText(getPageLabel(startPage));

        totalPageView = (TextView) findViewById(R.id.thumbnail_menu_page_total);
        // Counts only numbered pages. For example, PAGES 100 with BEGINNING_PAGE 3 gives 98,
        // matching the label of the last page index, 99 + 2 - 3.
        int totalPages = BookConfig.PAGES - (BookConfig.BEGINNING_PAGE - 1);
        totalPageView.setText(Integer.toString(totalPages));

        allRadio = (RadioButton) findViewById(R.id.thumbnail_menu_all);
        bookmarkRadio = (RadioButton) findViewById(R.id.thumbnail_menu_bookmark);
        photoRadio = (RadioButton) findViewById(R.id.thumbnail_menu_photo);
        noteRadio = (RadioButton) findViewById(R.id.thumbnail_menu_note);

        // These listeners route radio changes to this activity's onCheckedChanged, which applies
        // the filter to the adapter created below.
        allRadio.setOnCheckedChangeListener(this);
        bookmarkRadio.setOnCheckedChangeListener(this);
        photoRadio.setOnCheckedChangeListener(this);
        noteRadio.setOnCheckedChangeListener(this);

        // A new adapter starts at TYPE_ALL. The saved filter reaches it only when restoreSelection
        // changes a radio's checked state and so fires onCheckedChanged.
        adapter = new ThumbnailAdapter(this);

        gridView = (GridView) findViewById(R.id.thumbnail_view);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped cell to its page under the current filter, so a filtered grid
                // still jumps to the right page.
                int pageNumber = adapter.getPageNumber(position);

                States.PageJump pageRange = new States.PageJump(pageNumber, startPage);
                EventBus.post(pageRange);

                finish();
            }
        });

        adapter.notifyDataSetChanged();
    }

    private void clearBoldLabels() {
        // Resets every label first, so only the button restored below ends up bold.
        allRadio.setTypeface(null, Typeface.NORMAL);
        bookmarkRadio.setTypeface(null, Typeface.NORMAL);
        photoRadio.setTypeface(null, Typeface.NORMAL);
        noteRadio.setTypeface(null, Typeface.NORMAL);
    }

    @Override
    protected void applyFilterType(final int type) {
        // Guards against a radio event fired before initViews has created the adapter.
        if (adapter != null) {
            adapter.set(type);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void restoreSelection() {
        clearBoldLabels();
        if (currentType == R.id.thumbnail_menu_all) {
            allRadio.setChecked(true);
            allRadio.setTypeface(null, Typeface.BOLD);
        } else if (currentType == R.id.thumbnail_menu_bookmark) {
            bookmarkRadio.setChecked(true);
            bookmarkRadio.setTypeface(null, Typeface.BOLD);
        } else if (currentType == R.id.thumbnail_menu_photo) {
            photoRadio.setChecked(true);
            photoRadio.setTypeface(null, Typeface.BOLD);
        } else if (currentType == R.id.thumbnail_menu_note) {
            noteRadio.setChecked(true);
            noteRadio.setTypeface(null, Typeface.BOLD);
        }
        // Runs after the radio is checked, so the scroll position is applied to the list under the
        // restored filter.
        gridView.setSelection(selectionPosition);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int type = AbstractThumbnailAdapter.TYPE_ALL;
        int buttonViewId = buttonView.getId();

        // Unlike the base class, this updates the label weight for both check and uncheck events,
        // so the button losing its check goes back to normal before unchecks are ignored.
        updateRadioStyle(buttonViewId, isChecked);
        if (isChecked == false) {
            return;
        }

        if (buttonViewId == R.id.thumbnail_menu_all) {
            type = AbstractThumbnailAdapter.TYPE_ALL;
        } else if (buttonViewId == R.id.thumbnail_menu_bookmark) {
            type = AbstractThumbnailAdapter.TYPE_BOOKMARK;
        } else if (buttonViewId == R.id.thumbnail_menu_photo) {
            type = AbstractThumbnailAdapter.TYPE_PHOTO;
        } else if (buttonViewId == R.id.thumbnail_menu_note) {
            type = AbstractThumbnailAdapter.TYPE_NOTE;
        }

        applyFilterType(type);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int layoutResource = R.layout.viewer_thumbnail_view;

        // After this call the view fields still point at the old, detached views; the two reads
        // below depend on that and must stay before initViews replaces those fields.
        setContentView(layoutResource);

        selectionPosition = getScrollPosition();
        currentType = getCheckedType();

        initViews();
        restoreSelection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the views created from this
        // activity.
        setTheme(R.style.LTheme_Transparent_TravelBook);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewer_thumbnail_view);

        // Defaults to page 0 when the intent has no "page" extra; it is also the first scroll
        // position.
        startPage = getIntent().getIntExtra("page", 0);
        selectionPosition = startPage;
        // The radio fields are still null here, so this yields the "all" button id.
        currentType = getCheckedType();

        initViews();
        restoreSelection();
    }

    private void updateRadioStyle(final int id, final boolean isChecked) {
        if (isChecked) {
            if (id == R.id.thumbnail_menu_all) {
                allRadio.setTypeface(null, Typeface.BOLD);
            } else if (id == R.id.thumbnail_menu_bookmark) {
                bookmarkRadio.setTypeface(null, Typeface.BOLD);
            } else if (id == R.id.thumbnail_menu_photo) {
                photoRadio.setTypeface(null, Typeface.BOLD);
            } else if (id == R.id.thumbnail_menu_note) {
                noteRadio.setTypeface(null, Typeface.BOLD);
            }
        } else {
            if (id == R.id.thumbnail_menu_all) {
                allRadio.setTypeface(null, Typeface.NORMAL);
            } else if (id == R.id.thumbnail_menu_bookmark) {
                bookmarkRadio.setTypeface(null, Typeface.NORMAL);
            } else if (id == R.id.thumbnail_menu_photo) {
                photoRadio.setTypeface(null, Typeface.NORMAL);
            } else if (id == R.id.thumbnail_menu_note) {
                noteRadio.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    @Override
    protected int getScrollPosition() {
        // Returns 0 before the grid exists.
        return gridView != null ? gridView.getFirstVisiblePosition() : 0;
    }

    @Override
    protected int getCheckedType() {
        // If several radios report checked, the later checks win, in the order bookmark, photo,
        // note; with none checked, or none created yet, the "all" id is returned.
        int type = R.id.thumbnail_menu_all;

        if (bookmarkRadio != null && bookmarkRadio.isChecked()) {
            type = R.id.thumbnail_menu_bookmark;
        }

        if (photoRadio != null && photoRadio.isChecked()) {
            type = R.id.thumbnail_menu_photo;
        }

        if (noteRadio != null && noteRadio.isChecked()) {
            type = R.id.thumbnail_menu_note;
        }

        return type;
    }
}
