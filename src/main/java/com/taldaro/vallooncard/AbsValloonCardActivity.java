/*
 * Base activity for the card viewer that puts bookmark storage and last-page storage behind
 * protected helpers, and sets the shared base directory for card assets. The bookmark store is
 * fetched in onCreate. Until then the bookmark helpers do nothing, and hasBookmark returns false.
 */
package com.taldaro.vallooncard;

import android.os.Bundle;

import com.taldaro.AppConstants;
import com.taldaro.db.BookmarkStore;
import com.taldaro.db.LastPageDb;
import com.taldaro.view.TraceCompatActivity;

public abstract class AbsValloonCardActivity extends TraceCompatActivity {

    private BookmarkStore bookmarkStore;

    protected void addBookmark(String bookId, int page) {
        if (bookmarkStore != null) {
            bookmarkStore.insert(bookId, page);
        }
    }

    protected void removeBookmark(String bookId, int page) {
        if (bookmarkStore != null) {
            bookmarkStore.delete(bookId, page);
        }
    }

    protected boolean hasBookmark(String bookId, int page) {
        boolean result = false;
        if (bookmarkStore != null) {
            result = bookmarkStore.exist(bookId, page);
        }
        return result;
    }

    protected int getSavedPage(String bookId) {
        return LastPageDb.getInstance(this).get(bookId);
    }

    protected void savePage(String bookId, int page) {
        LastPageDb.getInstance(this).set(bookId, page);
    }

    protected void setBaseDir(int storage, String bookId) {
        // This writes a static field, so every reader of BASE_DIR, such as AudioFragment when it
        // builds sound paths, sees the book most recently set here.
        ValloonCardConstants.BASE_DIR = String.format("%s%s", AppConstants.getBaseDir(storage), bookId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookmarkStore = BookmarkStore.getInstance(this);
    }
}
