/*
 * Walks the viewer's top bar in one test: the page total, a keypad jump, the back trace to the
 * page left, the thumbnail grid filtered to bookmarks, the user guide and the home button. Each
 * step starts from where the previous one left the slider, so the order matters. The text helper
 * reads a TextView by id.
 */
package com.taldaro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.BooksHost;
import com.taldaro.db.BookmarkStore;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.activity.UserGuide;
import com.taldaro.viewer.thumbnail.ThumbnailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTopBarTest {

    @Test
    public void counterJumpTraceThumbnailsGuideAndHome() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        Application app = RuntimeEnvironment.getApplication();
        ViewPager slider = viewer.findViewById(R.id.slider_wrapper);
        // The total shows ServedBook.PAGES as a decimal string.
        assertEquals(Integer.toString(ServedBook.PAGES), text(viewer, R.id.menu_page_total));

        // a typed page: long press on the counter opens the keypad
        viewer.findViewById(R.id.menu_page_jump).performLongClick();
        // Keypad 3 then go jumps to page 3, which is slider item 2.
        viewer.findViewById(R.id.keypad_3).performClick();
        viewer.findViewById(R.id.keypad_go).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, slider.getCurrentItem());
        assertEquals("3", text(viewer, R.id.menu_page_current));

        // back trace to the page the jump left
        assertEquals("p.1", text(viewer, R.id.menu_last_page));
        // The last-page label reads "p.1" because the jump left item 0; tracing back returns there
        // and hides the trace button.
        viewer.findViewById(R.id.menu_page_trace).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, slider.getCurrentItem());
        assertEquals(View.GONE, viewer.findViewById(R.id.menu_page_trace).getVisibility());

        // thumbnails, filtered to bookmarks; a tap turns the book to that page
        BookmarkStore.getInstance(app).insert(ServedBook.BID, 3);
        // Page 3 is bookmarked first so the bookmark filter leaves exactly one thumbnail; a plain
        // click on the counter starts ThumbnailActivity.
        viewer.findViewById(R.id.menu_page_jump).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ThumbnailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ThumbnailActivity> grid = Robolectric.buildActivity(ThumbnailActivity.class, intent).setup();
        GridView thumbnails = grid.get().findViewById(R.id.thumbnail_view);
        assertEquals(ServedBook.PAGES, thumbnails.getAdapter().getCount());
        grid.get().findViewById(R.id.thumbnail_menu_bookmark).performClick();
        assertEquals(1, thumbnails.getAdapter().getCount());
        // Tapping the only thumbnail finishes the grid and turns the book to item 3, the
        // bookmarked page.
        thumbnails.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(grid.get().isFinishing());
        assertEquals(3, slider.getCurrentItem());

        // user guide and home
        viewer.findViewById(R.id.menu_help).performClick();
        intent = shadowOf(app).getNextStartedActivity();
        UserGuide guide = Robolectric.buildActivity(UserGuide.class, intent).setup().get();
        // The user guide's pager has two pages.
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.userguide)).getAdapter().getCount());
        // The home button finishes the viewer.
        viewer.findViewById(R.id.menu_home).performClick();
        assertTrue(viewer.isFinishing());
        book.pause().stop().destroy();
    }

    /**
     * Casts the view with the given id to TextView and returns its text; a missing view or a view
     * of another type makes the call throw.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
