/*
 * Opens the three-card book and checks the first visit. The guide dialog shows, the counter reads
 * "1 / 3", the pager holds 3 cards and the first card's image has a bitmap. The test then moves to
 * the second card, destroys the activity and restarts the viewer by bid. The viewer must come back
 * on index 1 without the guide.
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.vallooncard.dialog.GuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardViewerTest {

    /** The downloaded card book opens on its first card with the guide, pages, and reopens on the card left. */
    @Test
    public void opensPagesAndKeepsTheLastCard() throws Exception {
        ActivityController<ValloonCardActivity> viewer = CardBooks.open();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        TextView page = viewer.get().findViewById(R.id.tv_vc_page);
        assertEquals("1 / 3", page.getText().toString());
        ViewPager pager = viewer.get().findViewById(R.id.contents_pager);
        assertEquals(3, pager.getAdapter().getCount());
        ImageView card = pager.getChildAt(0).findViewById(R.id.iv_contents);
        // The cast fails if the card image is not a BitmapDrawable, and the assertion fails if it
        // holds no bitmap.
        assertNotNull(((BitmapDrawable) card.getDrawable()).getBitmap());

        pager.setCurrentItem(1);
        assertEquals("2 / 3", page.getText().toString());
        // The viewer is fully closed before reopening, so the new one can only learn index 1 from
        // what the first one left stored.
        viewer.pause().stop().destroy();

        // This start takes the bid and 0 rather than a Book object.
        ValloonCardHelper.start(CardBooks.shelf(), CardBooks.BID, 0);
        // Clearing the first visit's GuideDialog means the null latest dialog below shows the
        // guide was not opened again.
        ShadowDialog.reset();
        viewer = CardBooks.next(ValloonCardActivity.class);
        assertEquals("2 / 3", ((TextView) viewer.get().findViewById(R.id.tv_vc_page)).getText().toString());
        assertEquals(1, ((ViewPager) viewer.get().findViewById(R.id.contents_pager)).getCurrentItem());
        assertEquals(null, ShadowDialog.getLatestDialog());
        viewer.pause().stop().destroy();
    }
}
