/*
 * Robolectric test that follows a ValloonCard post from its detail screen back to the main screen.
 * It finds the post by searching, opens its detail through the Navigator and taps the card link.
 * It then hands the detail's result to the main screen and waits for the Read fragment, its pager
 * page and the download dialog for the card. The Config adds the BooksHost.PlayStore shadow.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.container.NavParams;
import com.taldaro.db.BooksHost;
import com.taldaro.media.Navigator;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.read.ReadFragment;
import com.taldaro.read.lib.BookDownloadDialog;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A ValloonCard post's link takes the main screen to the Read tab's store, which offers its card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.PlayStore.class)
public class MingleValloonCardTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void cardLinkOpensTheReadTab() {
        Backend.signIn(MingleRun.TRAVELLER);
        BooksHost.device(RuntimeEnvironment.getApplication()); // Wi-Fi and the Play Store, which the store page needs
        // The test relies on the first search hit being the card post, and keeps only that hit's
        // id.
        int id = MingleRun.search("Seoul Night Card", "contents").get(0).id;
        ContainerActivity main = MingleRun.openMingle();
        Navigator.startAskDetailActivity(main, id);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        MingleDetailActivity detail = Screens.open(MingleDetailActivity.class, open.intent);
        // The card link is only shown once the post has loaded, so clicking earlier would hit a
        // hidden view.
        Wait.until(() -> detail.findViewById(R.id.tv_detail_vallooncard).isShown());

        detail.findViewById(R.id.tv_detail_vallooncard).performClick();
        // The link finishes the detail at once and puts the card's bid into the result intent,
        // which is what the main screen acts on.
        assertTrue(detail.isFinishing());
        assertEquals("VC2001", shadowOf(detail).getResultIntent().getStringExtra("bid"));
        MingleCommentTest.answer(shadowOf(main), open, detail);
        // The Read fragment is looked up by the READ nav constant turned into a tag string.
        Wait.until(() -> main.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(NavParams.READ)) instanceof ReadFragment);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof BookDownloadDialog);
        // Page 2 of the read pager is the page expected after a card link, with the card's
        // download dialog over it.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.read_pager)).getCurrentItem());
        assertEquals("Seoul Night Card", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }
}
