/*
 * Checks two rules of the card viewer. On the three-card book, the first card enables iv_link, but
 * the third (index 2) disables both iv_link and iv_inform. Separately, ValloonCardHelper.start
 * starts no activity when the downloaded book's contentData.ipf has been deleted.
 */
package com.taldaro.vallooncard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.AppConstants;
import com.taldaro.db.Book;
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = AbsDownloadable.class, shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardRulesTest {

    /** Link and information are offered only on a card that has them. */
    @Test
    public void aCardWithoutPlaceOffersNoLinkOrInformation() throws Exception {
        ActivityController<ValloonCardActivity> viewer = CardBooks.open();
        // The first card does have a link, so the disabled state below comes from the page change,
        // not from a button that is off on every card.
        assertTrue(viewer.get().findViewById(R.id.iv_link).isEnabled());
        ((ViewPager) viewer.get().findViewById(R.id.contents_pager)).setCurrentItem(2);
        assertFalse(viewer.get().findViewById(R.id.iv_link).isEnabled());
        assertFalse(viewer.get().findViewById(R.id.iv_inform).isEnabled());
        viewer.pause().stop().destroy();
    }

    /** A card book whose card file can't be read opens nothing (rather than a viewer with no card). */
    @Test
    public void anUnreadableCardFileOpensNothing() throws Exception {
        Book book = CardBooks.download();
        // Asserting the delete proves the file existed where the viewer reads it, so the null
        // below is caused by the missing file.
        assertTrue(new File(AppConstants.getBaseDir(0) + CardBooks.BID, "contentData.ipf").delete());
        ValloonCardHelper.start(CardBooks.shelf(), book);
        // getNextStartedActivity returns null when nothing has been started since the last call,
        // which here means start opened nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
