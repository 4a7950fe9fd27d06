/*
 * Robolectric tests for the book download path and the game resources a book can require. Each
 * test starts the stub server, resets BooksHost and stores the user value "1001", then calls
 * BooksHost.download and checks the files it leaves on disk. The first test checks the unpacked
 * layout, the notification text and that the archive is gone. The second writes half an archive in
 * place first, and the whole book must still unpack. The third installs a game resource, records
 * an older version in GameStore, and waits on two bus events for GameDownloader to report and then
 * install the server's version.
 */
package com.taldaro.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.squareup.otto.Subscribe;
import com.taldaro.AppConstants;
import com.taldaro.Wait;
import com.taldaro.db.Book;
import com.taldaro.db.BooksHost;
import com.taldaro.db.GameStore;
import com.taldaro.db.ResourceInfo;
import com.taldaro.download.GameAssets;
import com.taldaro.download.GameDownloader;
import com.taldaro.event.EventBus;
import com.taldaro.event.GameListEvents;
import com.taldaro.stubserver.StubServer;
import com.taldaro.user.UserPrefs;
import com.taldaro.util.crypto.DrmStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
public class BooksDownloadTest {
    /**
     * The book's XML_URL and part of its directory path; resumesFromThePartOnDisk also opens it
     * directly to get the whole archive.
     */
    private static final String URL = "http://cdn.bookshelf.example/books/B1001.zip";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every download and game call is answered by the stub server.
        StubServer.start();
        BooksHost.reset();
        app = RuntimeEnvironment.getApplication();
        // Every test downloads with this user value already stored.
        UserPrefs.set(app, "1001");
    }

    /** A download row is fetched by DownloadService, unpacked into the files the viewer reads, and reported done. */
    @Test
    public void serviceFetchesAndUnpacksAZipBook() throws Exception {
        Book book = book();
        // No wait follows, so every assertion below relies on download having fetched and unpacked
        // the book by the time it returns.
        BooksHost.download(app, book);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by book.KEY, which book() sets to BID.hashCode(), and its
        // "android.text" extra must hold the DONE message.
        assertEquals(DownloadStatus.DONE.getMessage(), shadowOf(nm).getNotification(book.KEY).extras.getString("android.text"));
        // Built from the same index 0, BID and URL that resumesFromThePartOnDisk uses.
        String dir = AppConstants.getBookDir(0, "B1001", URL);
        assertTrue(new File(dir, "info/content.ipf").isFile());
        assertTrue(new File(dir, "thumbnail/t_0001.ipf").isFile());
        try (InputStream in = new FileInputStream(new File(dir, "img/0001.ipf"))) {
            // Only the first HEADER.length bytes are compared, so the unpacked image must begin
            // with the DrmStream header.
            assertArrayEquals(DrmStream.HEADER, in.readNBytes(DrmStream.HEADER.length));
        }
        // The archive must not be left in the book directory once it is unpacked.
        assertFalse(new File(dir, "B1001.zip").exists());
    }

    /** An interrupted download resumes from the bytes already on disk and still unpacks a whole book. */
    @Test
    public void resumesFromThePartOnDisk() throws Exception {
        byte[] zip;
        // Reads the whole archive from the server so that the test can write its first half to
        // disk.
        try (InputStream in = new URL(URL).openStream()) {
            zip = in.readAllBytes();
        }
        // The partial archive sits at the base directory for index 0 plus the BID, named after the
        // book.
        File part = new File(AppConstants.getBaseDir(0) + "B1001", "B1001.zip");
        part.getParentFile().mkdirs();
        // Integer division rounds down, so an archive of 1001 bytes leaves a 500-byte part.
        Files.write(part.toPath(), Arrays.copyOf(zip, zip.length / 2));
        BooksHost.download(app, book());

        // search.ipf comes out of the unpacked archive, so its presence shows the resumed download
        // produced a whole book.
        assertTrue(new File(AppConstants.getBookDir(0, "B1001", URL), "info/search.ipf").isFile());
    }

    /**
     * A book that needs a game resource gets it from the game server, unpacked where the game runtime reads it; a
     * caller that kept it at an older version than the server's finds that and gets the newer one installed.
     */
    @Test
    public void gameResourceOfABookIsInstalled() throws Exception {
        // The third argument names the game resource the book needs: quiz1 under "content".
        BooksHost.download(app, book(), "game://content/quiz1");
        assertTrue(new File(GameAssets.getAssetDir("content"), "quiz1/index.html").isFile());

        // The first entry of the book's "content" list gives the id, size and server version that
        // the checks below use.
        JSONObject quiz = GameAssets.getRequired(app, "B1001").getJSONArray("content").getJSONObject(0);
        assertEquals("quiz1", quiz.getString("content_id"));
        assertTrue(quiz.getInt("content_length") > 0);
        // Records quiz1 at version 1, so the update check compares the server's version against 1.
        GameStore.getInstance(app).insert("B1001", "content", "quiz1", 1);
        // Registered before the check, so neither GamesChanged nor GamesUpdateDone can be posted
        // before this test listens; it is unregistered once both have arrived.
        EventBus.register(this);
        GameDownloader.checkUpdateRequired(app, GameStore.getInstance(app).selectGameEngines(),
                GameStore.getInstance(app).selectGameContents());
        // changed is set by onGamesChanged, so this waits for the check to report its result on
        // the bus.
        Wait.until(() -> changed != null);
        assertEquals(quiz.getInt("version"), changed.get(0).version);
        GameDownloader.updateGames(app, changed);
        Wait.until(() -> updated);
        EventBus.unregister(this);
        // The store must now hold the server's version, not the 1 recorded above.
        assertEquals(quiz.getInt("version"), (int) GameStore.getInstance(app).selectGameContents().get("quiz1"));
        assertTrue(new File(GameAssets.getAssetDir("content"), "quiz1/index.html").isFile());
    }

    /**
     * Set only by the subscriber methods below and polled by the waits. JUnit makes a new instance
     * for each test method, so these start as null and false every time.
     */
    private ArrayList<ResourceInfo> changed;
    private boolean updated;

    @Subscribe
    public void onGamesChanged(GameListEvents.GamesChanged event) {
        changed = event.games;
    }

    @Subscribe
    public void onGamesUpdated(GameListEvents.GamesUpdateDone event) {
        updated = true;
    }

    private static Book book() {
        // A minimal book with just the fields the tests use; KEY is derived from BID, so one BID
        // always maps to the same notification id.
        Book book = new Book();
        book.BID = "B1001";
        book.KEY = book.BID.hashCode();
        book.TITLE = "Paris in Three Days";
        book.AUTHOR = "Mina Editor";
        book.XML_URL = URL;
        return book;
    }
}
