/*
 * Checks how the viewer remembers and lays out pages. One test stores page 2 in LastPageDb before
 * launch, turns to page 3 and relaunches to see that page restored. The other runs in landscape:
 * it starts with two pages per slider item and drops to one page per item after a double tap on
 * BookContainer. The page counter always shows the item index plus one, so index 2 reads "3".
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.BooksHost;
import com.taldaro.db.LastPageDb;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.data.PageManager;
import com.taldaro.viewer.main.BookContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerReadTest {

    @Test
    public void opensAtTheLastPageTurnsAndReopensThere() throws Exception {
        ServedBook.download();
        // Stores page index 2 before launch, so the viewer opens on item 2 and the counter reads
        // "3".
        LastPageDb.getInstance(RuntimeEnvironment.getApplication()).set(ServedBook.BID, 2);

        ActivityController<BookActivity> book = ServedBook.launch();
        TextView counter = book.get().findViewById(R.id.menu_page_current);
        ViewPager slider = book.get().findViewById(R.id.slider_wrapper);
        assertEquals(2, slider.getCurrentItem());
        assertEquals("3", counter.getText().toString());

        // PageManager and the counter follow the slider only after the main looper runs.
        slider.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, PageManager.getInstance(book.get()).getPageNumber());
        assertEquals("4", counter.getText().toString());
        book.pause().stop().destroy();

        // A fresh launch opens on item 3, the page the first launch left on.
        ActivityController<BookActivity> again = ServedBook.launch();
        assertEquals(3, ((ViewPager) again.get().findViewById(R.id.slider_wrapper)).getCurrentItem());
        again.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTwoPagesADoubleTapShowsOne() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        PageManager pages = PageManager.getInstance(book.get());
        ViewPager slider = book.get().findViewById(R.id.slider_wrapper);
        assertTrue(pages.isTwoPagePerView());
        // With two pages per item, the adapter holds PAGES / 2 items in integer division.
        assertEquals(ServedBook.PAGES / 2, slider.getAdapter().getCount());

        BookContainer container = book.get().findViewById(R.id.book_container);
        // Two taps at the same point, with down times 0 and 100 ms and each lifted 20 ms later,
        // form a double tap fed straight to onInterceptTouchEvent.
        for (long t : new long[]{0, 100}) {
            container.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            container.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        ShadowLooper.idleMainLooper();
        assertFalse(pages.isTwoPagePerView());
        // After the switch each item is one page, so the count equals PAGES.
        assertEquals(ServedBook.PAGES, slider.getAdapter().getCount());
        book.pause().stop().destroy();
    }
}
