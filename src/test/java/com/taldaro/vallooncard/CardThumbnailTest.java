/*
 * Bookmarks the second card (index 1) through the toolbar menu, returns to the first card, then
 * opens ThumbnailActivity from iv_thumbnail. The grid must first list all 3 cards, then only the
 * bookmarked one once the bookmark radio button is checked. Tapping that item must finish the
 * thumbnail screen and return the viewer to index 1 with its counter at "2 / 3".
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taldaro.db.BooksHost;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.menu.ThumbnailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardThumbnailTest {

    /** The thumbnails list all cards or the bookmarked ones; a tap goes back to that card. */
    @Test
    public void listsAllOrBookmarkedAndJumpsToACard() throws Exception {
        ActivityController<ValloonCardActivity> viewer = CardBooks.open();
        ViewPager pager = viewer.get().findViewById(R.id.contents_pager);
        // The bookmark goes on index 1 and the pager then moves back to 0, so the later jump to 1
        // can only come from the thumbnail tap.
        pager.setCurrentItem(1);
        ((Toolbar) viewer.get().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_bookmark, 0);
        pager.setCurrentItem(0);

        viewer.get().findViewById(R.id.iv_thumbnail).performClick();
        ActivityController<ThumbnailActivity> thumbnails = CardBooks.next(ThumbnailActivity.class);
        RecyclerView grid = thumbnails.get().findViewById(R.id.thumbnail_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        ((RadioButton) thumbnails.get().findViewById(R.id.rbtn_thumbnail_bookmark)).setChecked(true);
        // Idling lets the filtered list reach the adapter and the grid lay out again before counts
        // and children are read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getItemCount());
        // Items show 1-based page numbers, so index 1 appears as "2".
        assertEquals("2", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_page_number)).getText().toString());

        grid.getChildAt(0).findViewById(R.id.vc_thumbnail_item_container).performClick();
        assertTrue(thumbnails.get().isFinishing());
        assertEquals(1, pager.getCurrentItem());
        // The counter shows the 1-based current card over the card count: index 1 of 3 reads "2 /
        // 3".
        assertEquals("2 / 3", ((TextView) viewer.get().findViewById(R.id.tv_vc_page)).getText().toString());
        viewer.pause().stop().destroy();
    }
}
