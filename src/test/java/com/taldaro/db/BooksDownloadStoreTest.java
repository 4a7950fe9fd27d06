/*
 * Checks that a pending book's download queue survives a round trip through DownloadStore, coming
 * back with the same URLs in the same order.
 */
package com.taldaro.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.taldaro.downloader.DownloadStatus;
import com.taldaro.user.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BooksDownloadStoreTest {

    /** A download resumed from the database fetches the URLs it stored, one by one. */
    @Test
    public void resumedDownloadKeepsItsQueue() throws Exception {
        // Drops the store singletons and their shared database, so this test works on its own
        // app's database.
        BooksHost.reset();
        // the download rows are kept per signed-in user
        UserPrefs.clear(RuntimeEnvironment.getApplication());
        UserPrefs.set(RuntimeEnvironment.getApplication(), "1001");
        Book book = new Book();
        book.BID = "B7";
        book.TITLE = "Tiny";
        book.AUTHOR = "Me";
        book.STATUS = DownloadStatus.PENDING.get();
        book.XML_URL = "http://cdn.bookshelf.example/books/B7/info/book.xml";
        book.DOWNLOAD_LIST = new LinkedList<>(List.of("http://h/b/info/content.xml", "http://h/b/img/0001.jpg"));
        DownloadStore store = DownloadStore.getInstance(RuntimeEnvironment.getApplication());
        store.insert(book);

        // Only one pending book was inserted, so index 0 is this book. LinkedList equality
        // compares the elements in order.
        Book stored = store.select(DownloadStatus.PENDING).get(0);
        assertEquals(book.DOWNLOAD_LIST, stored.DOWNLOAD_LIST);
    }
}
