/*
 * Connects three bookmark check boxes (one for portrait, and left and right for landscape) to the
 * bookmark store for the current book. onClick maps the clicked box to a page number from
 * PageManager and adds or removes that page's bookmark. onUpdate writes the stored state back into
 * the boxes. setMenuOrientation and onPagePerViewChanged decide which boxes are visible and which
 * ones route their clicks here. The store and the page manager are fetched once, as singletons, in
 * the constructor.
 */
package com.taldaro.viewer.view.menu;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.taldaro.db.BookmarkStore;
import com.taldaro.db.Photo;
import com.taldaro.db.PhotoDb;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.events.PageWrapper;

import java.util.ArrayList;

public class BookmarkMenu implements View.OnClickListener {

    /**
     * Kept only for the photo lookups in getPhotos and hasPhoto.
     */
    private Context context;

    private PageManager settings;

    private BookmarkStore bookmarkManager;

    private CheckBox portCheckBox;
    private CheckBox leftCheckBox;
    private CheckBox rightCheckBox;

    /**
     * No click listeners are attached here, so the boxes reach onClick only after
     * setMenuOrientation or onPagePerViewChanged has run.
     */
    public BookmarkMenu(Context context, View rootView) {
        this.context = context;
        bookmarkManager = BookmarkStore.getInstance(context);
        settings = PageManager.getInstance(context);

        portCheckBox = (CheckBox) rootView.findViewById(R.id.bookmark_port);
        leftCheckBox = (CheckBox) rootView.findViewById(R.id.bookmark_land_left);
        rightCheckBox = (CheckBox) rootView.findViewById(R.id.bookmark_land_right);
    }

    //////////////////////////
    ////////  EVENT
    //////////////////////////

    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled when onClick fires, so this is its new state. Any view
        // that is not a CompoundButton yields false.
        boolean isChecked = (v instanceof CompoundButton) && ((CompoundButton)v).isChecked();

        int id = v.getId();
        if (id == R.id.bookmark_port) {
            setBookmarked(settings.getPageNumber(), isChecked);

        } else if (id == R.id.bookmark_land_left) {
            setBookmarked(settings.getLeftPageNumber(), isChecked);

        } else if (id == R.id.bookmark_land_right) {
            // In one-page landscape the right box stands for the single current page, which
            // matches the same branch in onUpdate.
            if (settings.isOnePagePerView()) {
                setBookmarked(settings.getPageNumber(), isChecked);
            } else {
                setBookmarked(settings.getRightPageNumber(), isChecked);
            }

        } else if (id == R.id.photo_gallery) {
            onGalleryClicked(settings.getPageNumber(), settings.getOrientaion());
        }
    }


    /**
     * Only the left box changes here. A ppv other than 1 or 2 leaves it as it was.
     */
    public void onPagePerViewChanged(int ppv) {
        switch(ppv) {
            case 1:
                leftCheckBox.setOnClickListener(null);
                leftCheckBox.setVisibility(View.GONE);
                break;
            case 2:
                leftCheckBox.setOnClickListener(this);
                leftCheckBox.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * pageNumber is used only in portrait and in one-page landscape. Two-page landscape reads the
     * left and right numbers from PageManager instead.
     */
    public void onUpdate(int pageNumber) {
        int orientation = settings.getOrientaion();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portCheckBox.setChecked(isBookmarked(pageNumber));

        } else {

            if (settings.isOnePagePerView()) {
                rightCheckBox.setChecked(isBookmarked(pageNumber));
            } else {
                int leftPageNumber = settings.getLeftPageNumber();
                int rightPageNumber = settings.getRightPageNumber();

                // An out-of-range side page shows as unchecked. For example, a left number of -1
                // fails isValidPage, so the store is not queried.
                leftCheckBox.setChecked(isValidPage(leftPageNumber) && isBookmarked(leftPageNumber));
                rightCheckBox.setChecked(isValidPage(rightPageNumber) && isBookmarked(rightPageNumber));
            }
        }
    }

    /**
     * The hidden boxes also lose their listener, so only the visible boxes act on clicks.
     */
    public void setMenuOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftCheckBox.setOnClickListener(null);
            leftCheckBox.setVisibility(View.GONE);
            rightCheckBox.setOnClickListener(null);
            rightCheckBox.setVisibility(View.GONE);
            portCheckBox.setOnClickListener(this);
            portCheckBox.setVisibility(View.VISIBLE);

        } else {
            portCheckBox.setOnClickListener(null);
            portCheckBox.setVisibility(View.GONE);

            rightCheckBox.setOnClickListener(this);
            rightCheckBox.setVisibility(View.VISIBLE);
            // The left box listens and shows only in two-page mode, in line with
            // onPagePerViewChanged.
            leftCheckBox.setOnClickListener(settings.isTwoPagePerView() ? this : null);
            leftCheckBox.setVisibility(settings.isTwoPagePerView() ? View.VISIBLE : View.GONE);
        }
    }

    public void onGalleryClicked(int pageNumber, int orientation) {

    }

    // BookmarkStore.exist()
    protected boolean isBookmarked(int pageNumber) {
        // If the store is missing, every page reads as not bookmarked.
        return bookmarkManager != null && bookmarkManager.exist(BookConfig.BOOK_CODE, pageNumber);
    }

    protected void setBookmarked(int pageNumber, boolean isChecked) {
        // Out-of-range pages are ignored silently. A BookmarkAdd event is posted only when a
        // bookmark is added, not when one is removed.
        if (isValidPage(pageNumber)) {
            if (isChecked) {
                insertBookmark(pageNumber);
                EventBus.post(new PageWrapper.BookmarkAdd(pageNumber));
            } else {
                deleteBookmark(pageNumber);
            }
        }
    }

    // BookmarkStore.insert
    protected void insertBookmark(int pageNumber) {
        if (bookmarkManager != null) {
            bookmarkManager.insert(BookConfig.BOOK_CODE, pageNumber);
        }
    }

    // BookmarkStore.delete
    protected void deleteBookmark(int pageNumber) {
        if (bookmarkManager != null) {
            bookmarkManager.delete(BookConfig.BOOK_CODE, pageNumber);
        }
    }

    protected ArrayList<Photo> getPhotos(int pageNumber) {
        return PhotoDb.getInstance(context).selectPhotos(BookConfig.BOOK_CODE, pageNumber);
    }

    protected boolean hasPhoto(int pageNumber) {
        return PhotoDb.hasPhoto(context, BookConfig.BOOK_CODE, pageNumber);
    }

    /**
     * Valid pages run from 0 to PAGES-1. With PAGES = 10, page 10 is rejected.
     */
    protected boolean isValidPage(int pageNumber) {
        return pageNumber >= 0 && pageNumber < BookConfig.PAGES;
    }
}
