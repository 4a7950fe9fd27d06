/*
 * Opens the focus screen for a rectangle on page 2 while the device reports a 64 MB heap, and
 * walks through its tools in order. It checks the crop size, checks a wrong answer, reveals the
 * answer, clears it after confirming a dialog, and opens an image supplement from a link. Each
 * step reads state left by the one before, so the answer is checked before it is revealed and
 * cleared last.
 */
package com.taldaro.viewer.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.BooksHost;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.ServedBook;
import com.taldaro.viewer.layer.LinkLayer;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.quizitem.ChoiceQuizView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsFocusTest {

    @Test
    public void focusAreaOnASmallHeapDeviceChecksRevealsClearsAndShowsItsImage() throws Exception {
        // a device whose large heap is 64 MB: pages decode at half size, and the focus area is cropped in that scale
        ShadowSystemProperties.override("dalvik.vm.heapsize", "64m");
        // page 2 of the book holds the focus area
        ActivityController<BookActivity> book = ServedBook.open();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusActivity.class)
                .putExtra("page", 2).putExtra("rect", "0,0,600,400").putExtra("group_id", 1);
        ActivityController<FocusActivity> screen = Robolectric.buildActivity(FocusActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        FocusActivity focus = screen.get();
        Bitmap area = ((BitmapDrawable) ((ImageView) focus.findViewById(R.id.focus_image)).getDrawable()).getBitmap();
        assertEquals(300, area.getWidth());
        assertEquals(200, area.getHeight());

        // Picking option tag 0, which the checks below show to be wrong, is what enables the check
        // button.
        ChoiceQuizView choice = ServedBook.find((QuizLayer) focus.findViewById(R.id.focus_quiz_layer), ChoiceQuizView.class);
        choice.performClick();
        ((FrameLayout) focus.findViewById(R.id.quiz_input_layer)).findViewById(R.id.dialog_handle).findViewWithTag(0).performClick();
        View check = focus.findViewById(R.id.focus_check_answer);
        assertTrue(check.isEnabled());
        check.performClick();
        // Checking marks the quiz as checked but not correct.
        assertTrue(choice.isChecked());
        assertFalse(choice.isCorrect());

        focus.findViewById(R.id.focus_reveal_answer).performClick();
        // Revealing the answer leaves the quiz selected.
        assertTrue(choice.isSelected());

        focus.findViewById(R.id.focus_clear_answer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the clear confirmed in the dialog is stored before the store is read back.
        ShadowLooper.idleMainLooper();
        // After clearing, item 1 of page 2's answered quizzes is gone.
        assertNull(AnsweredQuizStore.getInstance(focus).selectPage(BookConfig.BOOK_CODE, 2).get(1));

        LinkLayer links = focus.findViewById(R.id.focus_link_layer);
        // Clicks the link found by the name image, and then a supplement image and a visible close
        // button are expected.
        ServedBook.click(links, "image");
        assertNotNull(focus.findViewById(R.id.supplement_layer_image));
        assertEquals(View.VISIBLE, focus.findViewById(R.id.supplement_close).getVisibility());
        screen.pause().stop().destroy();
        book.pause().stop().destroy();
    }
}
