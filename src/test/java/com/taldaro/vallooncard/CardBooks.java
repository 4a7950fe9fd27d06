package com.taldaro.vallooncard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
import com.taldaro.db.BooksHost;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.event.EventBus;
import com.taldaro.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The card book the replacement server serves (VC2001, 3 cards), downloaded to the shelf and opened from it. */
final class CardBooks {
    static final String BID = "VC2001";

    private CardBooks() {
    }

    static Book download() throws Exception {
        Application app = reset();
        BooksHost.download(app, book(BID, "Seoul Night Card", DownloadStatus.REQUEST));
        return DownloadStore.getInstance(app).get(BID);
    }

    /** Opens a one-card book the test writes in the format the viewer reads (its card file only). */
    static ActivityController<ValloonCardActivity> write(String bid, String version, String card) throws Exception {
        Context app = reset();
        File dir = new File(AppConstants.getBaseDir(0) + bid);
        dir.mkdirs();
        Files.write(new File(dir, "contentData.ipf").toPath(), ("{\"pageNum\":\"1\",\"version\":\"" + version
                + "\",\"data\":[" + card + "]}").getBytes(StandardCharsets.UTF_8));
        DownloadStore.getInstance(app).insert(book(bid, "Busan Card", DownloadStatus.DONE));
        ValloonCardHelper.start(shelf(), DownloadStore.getInstance(app).get(bid));
        return next(ValloonCardActivity.class);
    }

    private static Book book(String bid, String title, DownloadStatus status) {
        Book book = new Book();
        book.BID = bid;
        book.KEY = bid.hashCode();
        book.TYPE = 3;
        book.TITLE = title;
        book.AUTHOR = "Card Editor";
        book.STATUS = status.get();
        book.XML_URL = "http://cdn.bookshelf.example/cards/" + bid + ".zip";
        return book;
    }

    private static Application reset() throws Exception {
        StubServer.start();
        BooksHost.reset();
        // an activity another test left open keeps its subscribers and the shared player
        for (Object subscriber : new ArrayList<>(EventBus.getRegistered())) {
            EventBus.unregister(subscriber);
        }
        CardAudioPlayer.getInstance().release();
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the downloaded card book as the shelf does for a Book.TYPE 3. */
    static ActivityController<ValloonCardActivity> open() throws Exception {
        ValloonCardHelper.start(shelf(), download());
        return next(ValloonCardActivity.class);
    }

    /** The screen that holds the shelf. */
    static Activity shelf() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the screen the app started last. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }
}
