/*
 * Tests what a post's tags lead to, and the feed's own search. Tapping a tag on a post opens a
 * dialog: its first item searches the tag and its second follows it, confirmed by a toast. From
 * the feed's search menu, typing part of a tag lists matching tags, and picking one shows posts
 * with it. A search action on plain text opens results of type contents. The results helper opens
 * a result screen from an intent, and shows looks for a title among its laid-out cards.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.mingle.search.MingleSearchActivity;
import com.taldaro.mingle.search.MingleSearchResultActivity;
import com.taldaro.travalloon.R;
import com.taldaro.view.TvFlowLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A tag of a post: search it or follow it; and the feed's search by tag or by text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MingleTagTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Waits for at least one card, then idles so the rows are laid out before shows reads them.
     */
    static MingleSearchResultActivity results(Intent intent) {
        MingleSearchResultActivity found = Screens.open(MingleSearchResultActivity.class, intent);
        RecyclerView cards = found.findViewById(R.id.mingle_search_result_list);
        Wait.until(() -> cards.getAdapter().getItemCount() > 0);
        MingleRun.idle();
        return found;
    }

    /**
     * Only rows attached as children are checked, rows without a title view are skipped, and
     * titles must match exactly.
     */
    static boolean shows(MingleSearchResultActivity found, String title) {
        RecyclerView cards = found.findViewById(R.id.mingle_search_result_list);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView t = cards.getChildAt(i).findViewById(R.id.tv_card_title);
            if (t != null && title.equals(t.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tagIsSearchedAndFollowed() {
        Backend.signIn(MingleRun.TRAVELLER);
        MingleDetailActivity detail = MingleRun.openPost(
                MingleRun.newPost(MingleRun.EDITOR, "T", "Tagged " + System.nanoTime(), "Hills and trams", null));
        TvFlowLayout tags = detail.findViewById(R.id.ask_detail_tag_wrapper);

        // Child 0 is the post's first tag, and newPost gives every post the single tag #Lisbon.
        tags.getChildAt(0).performClick();
        // Item 0 of the tag dialog searches for the tag.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals("#Lisbon", search.getStringExtra("search_term"));
        // The post's own title is read from its screen and must appear among the results.
        assertTrue(shows(results(search), MingleDetailTest.text(detail, R.id.tv_ask_detail_title)));

        tags.getChildAt(0).performClick();
        // Item 1 follows the tag; the expected toast is the success format string filled with the
        // tag.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The follow reply is asynchronous, so the test waits for a toast before comparing.
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ask_detail_tag_follow_success, "#Lisbon"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedSearchFindsByTagAndByText() {
        Backend.signIn(MingleRun.TRAVELLER);
        String title = "Azulejo walk " + System.nanoTime();
        MingleRun.newPost(MingleRun.EDITOR, "T", title, "Tiles of Alfama", null);
        ContainerActivity main = MingleRun.openMingle();
        // The search menu item starts the search screen for a result.
        shadowOf(main).clickMenuItem(R.id.menu_ask_search);
        MingleSearchActivity search = Screens.open(MingleSearchActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        EditText box = search.findViewById(R.id.edit_mingle_search);

        // Lis is a prefix of #Lisbon, so the tag list offers it first.
        box.setText("Lis");
        ListView tags = search.findViewById(R.id.mingle_search_tag_list);
        Wait.until(() -> tags.getCount() > 0);
        assertEquals("#Lisbon", tags.getAdapter().getItem(0));
        // Picking a tag starts the results screen straight away.
        tags.performItemClick(null, 0, 0);
        assertTrue(shows(results(shadowOf(search).getNextStartedActivity()), title));

        box.setText(title);
        // A search action on typed text opens results with search_type set to contents.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent byText = shadowOf(search).getNextStartedActivity();
        assertEquals("contents", byText.getStringExtra("search_type"));
        assertTrue(shows(results(byText), title));
    }
}
