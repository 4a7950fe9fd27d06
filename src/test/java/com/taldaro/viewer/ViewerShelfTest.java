package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.os.Messenger;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.Book;
import com.taldaro.db.BooksHost;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.downloader.DownloadService;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.read.lib.BookLauncher;
import com.taldaro.stubserver.StubServer;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.main.slider.PageSliderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerShelfTest {

    @Test
    public void aBookTheServerServedOpensFromTheShelfInStoreMode() throws Exception {
        StubServer.start();
        BooksHost.reset();
        Context app = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.BID = "B1001";
        book.KEY = book.BID.hashCode();
        book.TITLE = "Paris in Three Days";
        book.AUTHOR = "Mina Editor";
        book.XML_URL = "http://cdn.bookshelf.example/books/B1001.zip";
        book.isZipFile = true;
        book.STATUS = DownloadStatus.REQUEST.get();
        book.DOWNLOAD_LIST = new LinkedList<>(List.of(book.XML_URL));
        DownloadStore.getInstance(app).insert(book);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        new Messenger(service.onBind(new Intent())).send(Message.obtain(null, DownloadService.REQ_DOWNLOAD_START, book));
        BooksHost.await(() -> DownloadStatus.DONE.equal(DownloadStore.getInstance(app).get("B1001").STATUS));

        ViewerBooks.reset(new java.io.File(""));
        BookLauncher.start(app, DownloadStore.getInstance(app).get("B1001"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<BookActivity> viewer = Robolectric.buildActivity(BookActivity.class, intent).setup();
        ViewPager slider = viewer.get().findViewById(R.id.slider_wrapper);
        ViewerBooks.waitFor(() -> ((PageSliderAdapter) slider.getAdapter()).getCurrentView() != null);
        assertEquals(BookConfig.LAUNCH_MODE_WITH_STORE, BookConfig.LAUNCH_MODE);
        assertEquals("Paris in Three Days", BookConfig.BOOK_NAME);
        assertEquals("1", ((TextView) viewer.get().findViewById(R.id.menu_page_current)).getText().toString());
        ImageView page = ((PageSliderAdapter) slider.getAdapter()).getCurrentView().findViewById(R.id.book_image);
        assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
        viewer.pause().stop().destroy();
    }
}
