/*
 * Opens a served book and checks the state the viewer reaches. BookConfig must hold the store
 * launch mode and the book's name, the counter must read "1", and the first page's image must hold
 * a decoded bitmap.
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.Wait;
import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.main.slider.PageSliderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerShelfTest {

    @Test
    public void aBookTheServerServedOpensFromTheShelfInStoreMode() throws Exception {
        ActivityController<BookActivity> viewer = ServedBook.open();
        ViewPager slider = viewer.get().findViewById(R.id.slider_wrapper);
        // The adapter's current view is null until the first page is built, so the test waits
        // before reading it.
        Wait.until(() -> ((PageSliderAdapter) slider.getAdapter()).getCurrentView() != null);
        // BookConfig's launch mode and book name are static fields, and they are read after the
        // viewer opened.
        assertEquals(BookConfig.LAUNCH_MODE_WITH_STORE, BookConfig.LAUNCH_MODE);
        assertEquals("Tiny Seoul", BookConfig.BOOK_NAME);
        assertEquals("1", ((TextView) viewer.get().findViewById(R.id.menu_page_current)).getText().toString());
        ImageView page = ((PageSliderAdapter) slider.getAdapter()).getCurrentView().findViewById(R.id.book_image);
        // The cast expects the page image to be a BitmapDrawable, and its bitmap must not be null.
        assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());
        viewer.pause().stop().destroy();
    }
}
