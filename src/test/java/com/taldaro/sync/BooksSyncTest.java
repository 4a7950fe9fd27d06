/*
 * Checks that SyncManager carries a book's reading state through the cloud and back. It seeds a
 * downloaded book, last page 4 and a bookmark on page 2 for user 1001, and uploads them with
 * syncCloud. It then wipes both locally and restores them with syncLocal, expecting the original
 * values.
 */
package com.taldaro.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taldaro.db.Book;
import com.taldaro.db.BookmarkStore;
import com.taldaro.db.BooksHost;
import com.taldaro.db.DownloadStore;
import com.taldaro.db.LastPageDb;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.stubserver.StubServer;
import com.taldaro.user.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
public class BooksSyncTest {

    /** The last page and bookmarks go up to S3 and come back to a device that lost them. */
    @Test
    public void readingStateRoundTripsThroughS3() throws Exception {
        // StubServer has to be up before syncCloud calls out, and BooksHost.reset runs before the
        // inserts so it cannot undo them.
        StubServer.start();
        BooksHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        // The signed-in user matches the id given to both sync calls.
        UserPrefs.set(app, "1001");
        Book book = new Book();
        book.BID = "B1001";
        book.TITLE = "Paris in Three Days";
        book.AUTHOR = "Mina Editor";
        book.XML_URL = "http://cdn.bookshelf.example/books/B1001.zip";
        // The row is stored with DONE status, the state of a finished download.
        book.STATUS = DownloadStatus.DONE.get();
        DownloadStore.getInstance(app).insert(book);
        LastPageDb.getInstance(app).set("B1001", 4);
        BookmarkStore.getInstance(app).insert("B1001", 2);

        SyncManager.syncCloud(app, "1001", "B1001");
        // Page 0 and no bookmarks stand for a device that lost its state, so the 4 and [2] checked
        // below can only come back through syncLocal.
        LastPageDb.getInstance(app).set("B1001", 0);
        BookmarkStore.getInstance(app).delete("B1001");
        SyncManager.syncLocal(app, "1001", "B1001");

        assertEquals(4, LastPageDb.getInstance(app).get("B1001"));
        assertEquals(List.of(2), BookmarkStore.getInstance(app).pages("B1001"));
    }
}
