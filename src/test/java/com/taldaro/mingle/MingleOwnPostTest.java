/*
 * Covers what the more menu on a post offers. The author edits the title through the edit screen
 * and then deletes the post after confirming. Afterwards the detail lookup returns null, a search
 * by the new title finds nothing, and the feed no longer lists the old title. On someone else's
 * post only the two share items are visible, and modify and delete are hidden.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.container.ContainerActivity;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.mingle.register.MingleEditPostActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The author edits and deletes a post; others get only the share items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MingleOwnPostTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void authorEditsThenDeletesThePost() {
        Backend.signIn(MingleRun.TRAVELLER);
        // The traveller both writes and reads the post, so the menu treats them as its author.
        int id = MingleRun.newPost(MingleRun.TRAVELLER, "T", "My own post", "First draft", null);
        ContainerActivity main = MingleRun.openMingle();
        // The feed is opened before the edit so that the same screen can be checked again after
        // the delete.
        assertTrue(MingleFeedTest.titles(main).contains("My own post"));
        MingleDetailActivity detail = MingleRun.openPost(id);
        ShadowActivity shadow = shadowOf(detail);

        detail.findViewById(R.id.iv_detail_more).performClick();
        MingleCommentTest.chooseMore(detail, R.id.ask_detail_more_modify);
        // The edit screen is started for a result, which is handed back to the post screen below.
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        MingleEditPostActivity editor = Screens.open(MingleEditPostActivity.class, edit.intent);
        ((EditText) editor.findViewById(R.id.edit_title)).setText("My own post, edited");
        editor.findViewById(R.id.iv_submit).performClick();
        editor.findViewById(R.id.iv_submit).performClick();
        // The edit screen finishes on its own once the change is sent; only then is its result
        // passed back.
        Wait.until(editor::isFinishing);
        MingleCommentTest.answer(shadow, edit, editor);
        // The post screen shows the new title right after it gets the result, without being
        // reopened.
        assertEquals("My own post, edited", MingleDetailTest.text(detail, R.id.tv_ask_detail_title));

        detail.findViewById(R.id.iv_detail_more).performClick();
        MingleCommentTest.chooseMore(detail, R.id.ask_detail_more_delete);
        // Delete asks for confirmation first; the positive button is what sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(detail::isFinishing);
        // The post screen finishes with RESULT_OK after the delete.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // detail returns null when the backend reply starts with error, which is how the deleted
        // post reads.
        assertNull(MingleRun.detail(id));
        assertTrue(MingleRun.search("My own post, edited", "contents").isEmpty());
        // contains on the list matches whole titles exactly, so this checks only that no card
        // still shows the original title.
        assertFalse(MingleFeedTest.titles(main).contains("My own post"));
    }

    @Test
    public void othersSeeOnlyTheShareItems() {
        Backend.signIn(MingleRun.TRAVELLER);
        MingleDetailActivity detail = MingleRun.openPost(MingleRun.newPost(MingleRun.EDITOR, "T", "Not mine", "Hands off", null));
        detail.findViewById(R.id.iv_detail_more).performClick();
        // The latest popup menu is the one just opened from the more button.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertTrue(menu.findItem(R.id.ask_detail_more_share_link).isVisible());
        assertTrue(menu.findItem(R.id.ask_detail_more_share_facebook).isVisible());
        assertFalse(menu.findItem(R.id.ask_detail_more_modify).isVisible());
        assertFalse(menu.findItem(R.id.ask_detail_more_delete).isVisible());
    }
}
