package com.taldaro.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
import com.taldaro.db.BooksHost;
import com.taldaro.db.DownloadStore;
import com.taldaro.event.EventBus;
import com.taldaro.read.lib.BookLauncher;
import com.taldaro.stubserver.StubServer;
import com.taldaro.travalloon.R;
import com.taldaro.user.UserPrefs;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.data.PagingHandler;
import com.taldaro.viewer.main.slider.PageSliderAdapter;
import com.taldaro.viewer.view.audio.AudioFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import lib.xmlparser.LObject;

/**
 * The store's free title Tiny Seoul (B1004, 4 pages), whose pages carry the viewer's hotspots, quizzes and tools (the
 * replacement server's Books seeds them): fetched as the store's download does (DownloadService: download, DRM,
 * unpack) and opened from the shelf as BookLauncher does. Tests using it need BooksHost.DataPartition.
 */
public final class ServedBook {
    public static final String BID = "B1004";
    public static final int PAGES = 4;

    private ServedBook() {
    }

    /** Fetches the title to the shelf of user 1001 and returns the directory it was unpacked to. */
    public static File download() throws Exception {
        return download(BID, "Tiny Seoul");
    }

    /** Fetches this title of the store (as Tiny Seoul) to the shelf of user 1001. */
    public static File download(String bid, String title) throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // an activity another test left open keeps its bus subscribers and the shared audio fragment
        for (Object subscriber : new ArrayList<>(EventBus.getRegistered())) {
            EventBus.unregister(subscriber);
        }
        Field audio = AudioFragment.class.getDeclaredField("instance");
        audio.setAccessible(true);
        audio.set(null, null);
        BooksHost.reset();
        // the reader's rows are kept per signed-in user
        UserPrefs.clear(app);
        UserPrefs.set(app, "1001");
        BookConfig.BOOK_CODE = null;
        PagingHandler.getInstance(app).release();
        PageManager.getInstance(app).release();

        Book book = new Book();
        book.BID = bid;
        book.KEY = bid.hashCode();
        book.TITLE = title;
        book.AUTHOR = "Ann";
        book.XML_URL = "http://cdn.bookshelf.example/books/" + bid + ".zip";
        BooksHost.download(app, book);
        return new File(AppConstants.getBookDir(book));
    }

    /** Fetches the title and opens it. */
    public static ActivityController<BookActivity> open() throws Exception {
        return open(BID, "Tiny Seoul");
    }

    /** Fetches this title of the store and opens it. */
    public static ActivityController<BookActivity> open(String bid, String title) throws Exception {
        download(bid, title);
        return launch(bid);
    }

    /** Opens the downloaded title from the shelf, as a tap on its row does. */
    public static ActivityController<BookActivity> launch() {
        return launch(BID);
    }

    /** Opens this downloaded title from the shelf. */
    public static ActivityController<BookActivity> launch(String bid) {
        Context app = RuntimeEnvironment.getApplication();
        BookLauncher.start(app, DownloadStore.getInstance(app).get(bid));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<BookActivity> book = Robolectric.buildActivity(BookActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return book;
    }

    /** Clicks the hotspot of the shown page whose content.xml element has this name. */
    public static void click(ActivityController<BookActivity> book, String name) {
        ViewPager slider = book.get().findViewById(R.id.slider_wrapper);
        click((ViewGroup) ((PageSliderAdapter) slider.getAdapter()).getCurrentView().findViewById(R.id.link_layer), name);
    }

    /** Clicks the hotspot of this link layer whose content.xml element has this name. */
    public static void click(ViewGroup links, String name) {
        for (int i = 0; i < links.getChildCount(); i++) {
            View link = links.getChildAt(i);
            if (link.getTag() instanceof LObject && name.equals(((LObject) link.getTag()).name)) {
                link.performClick();
                ShadowLooper.idleMainLooper();
                ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no hotspot " + name);
    }

    /** The first child of this group of the given type, or null. */
    public static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }
}
