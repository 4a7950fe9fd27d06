/*
 * Tests a comment's whole life on a post: writing it, editing it and deleting it. A post is
 * created on the server, then opened in the detail screen. Each editor is opened with the intent
 * the detail screen started for a result, and its answer is handed back through answer. The test
 * waits for the list to catch up after each step and finally checks the server's comment count.
 */
package com.taldaro.mingle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.taldaro.Backend;
import com.taldaro.Screens;
import com.taldaro.Wait;
import com.taldaro.mingle.detail.MingleDetailActivity;
import com.taldaro.mingle.register.MingleEditCommentActivity;
import com.taldaro.mingle.register.MingleNewCommentActivity;
import com.taldaro.travalloon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Comments on a post: write one, edit it, delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MingleCommentTest {

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Sends what the editor started for a result to the screen that started it, with its answer. */
    static void answer(ShadowActivity caller, ShadowActivity.IntentForResult started, Activity editor) {
        caller.receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    static void chooseMore(MingleDetailActivity detail, int item) {
        // Uses the most recently shown popup menu and calls its click listener with the item found
        // by id, as a tap on that item would.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void writeEditAndDeleteAComment() {
        Backend.signIn(MingleRun.TRAVELLER);
        // The post is by the editor account, while the signed-in user is the traveller who writes
        // the comment.
        int id = MingleRun.newPost(MingleRun.EDITOR, "T", "Comment on me", "Which tram?", null);
        MingleDetailActivity detail = MingleRun.openPost(id);
        ShadowActivity shadow = shadowOf(detail);

        detail.findViewById(R.id.detail_function_answer_wrapper).performClick();
        // Pressing the answer area starts the new-comment editor for a result. That intent is
        // taken here and opened as a screen of its own.
        ShadowActivity.IntentForResult write = shadow.getNextStartedActivityForResult();
        MingleNewCommentActivity writer = Screens.open(MingleNewCommentActivity.class, write.intent);
        ((EditText) writer.findViewById(R.id.edit_contents)).setText("Take the 7 am tram");
        writer.findViewById(R.id.iv_submit).performClick();
        Wait.until(writer::isFinishing);
        answer(shadow, write, writer);
        // The detail screen reloads after the editor's answer, so the test waits until the list
        // holds the one comment.
        Wait.until(() -> MingleDetailTest.comments(detail) == 1);
        assertEquals("1 comment", MingleDetailTest.text(detail, R.id.tv_ask_detail_answer_count));

        // The more icon on the first row opens the popup that chooseMore picks from.
        MingleDetailTest.row(detail, 0).findViewById(R.id.iv_ask_detail_answer_more).performClick();
        chooseMore(detail, R.id.ask_detail_more_modify);
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        MingleEditCommentActivity editor = Screens.open(MingleEditCommentActivity.class, edit.intent);
        ((EditText) editor.findViewById(R.id.edit_contents)).setText("Take the 6 am tram");
        editor.findViewById(R.id.iv_submit).performClick();
        Wait.until(editor::isFinishing);
        answer(shadow, edit, editor);
        // Passes only once the first row shows the edited text.
        Wait.until(() -> "Take the 6 am tram".equals(
                MingleDetailTest.text(MingleDetailTest.row(detail, 0), R.id.tv_ask_detail_contents)));

        MingleDetailTest.row(detail, 0).findViewById(R.id.iv_ask_detail_answer_more).performClick();
        chooseMore(detail, R.id.ask_detail_more_delete);
        // Deleting asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(() -> MingleDetailTest.comments(detail) == 0);
        // The server's copy of the post must also report no comments.
        assertEquals(0, MingleRun.detail(id).answers_count);
    }
}
