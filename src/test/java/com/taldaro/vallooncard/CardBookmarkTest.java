/*
 * Toggles the bookmark of the first card (page 0) from the toolbar menu of the opened card book.
 * After each tap it checks that BookmarkStore and the on-screen badge agree. Before the first tap
 * there is no bookmark and the badge is hidden. The first tap sets both and the second clears
 * both.
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.taldaro.db.BookmarkStore;
import com.taldaro.db.BooksHost;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.travalloon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardBookmarkTest {

    /** The menu bookmarks the current card and shows its badge; a second tap takes the bookmark off. */
    @Test
    public void bookmarksTheCurrentCard() throws Exception {
        ActivityController<ValloonCardActivity> viewer = CardBooks.open();
        // The menu is taken from the Toolbar so that performIdentifierAction runs the same handler
        // a tap on menu_bookmark runs.
        Menu menu = ((Toolbar) viewer.get().findViewById(R.id.toolbar)).getMenu();
        View badge = viewer.get().findViewById(R.id.iv_bookmark);
        BookmarkStore bookmarks = BookmarkStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(View.GONE, badge.getVisibility());

        menu.performIdentifierAction(R.id.menu_bookmark, 0);
        // Index 0 is the card the viewer opens on, and CardBooks.BID ties the stored row to the
        // opened book.
        assertTrue(bookmarks.exist(CardBooks.BID, 0));
        assertEquals(View.VISIBLE, badge.getVisibility());
        menu.performIdentifierAction(R.id.menu_bookmark, 0);
        assertFalse(bookmarks.exist(CardBooks.BID, 0));
        // The badge must follow the store in both directions, not only when a bookmark is added.
        assertEquals(View.GONE, badge.getVisibility());
        viewer.pause().stop().destroy();
    }
}
