package com.taldaro.viewer.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.layer.LinkLayer;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.quiz.ToolsBook;
import com.taldaro.viewer.quizitem.ChoiceQuizView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsFocusTest {

    @Test
    public void focusAreaChecksRevealsClearsAndShowsItsImage() throws Exception {
        File dir = ToolsBook.open("<focus Rect=\"0,0,600,400\" Group=\"1\"/>"
                + "<mcq Index=\"1\" Rect=\"40,40,160,40\" ChoiceNum=\"3\" ChoiceType=\"m0\" Answer=\"2\" Scorable=\"true\"/>"
                + "<image Rect=\"300,40,60,60\" Icon=\"1\"><file Path=\"res/pic.png\"/></image>");
        ToolsBook.image(new File(dir, "res/pic.png"), 40, 30, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusActivity.class)
                .putExtra("page", 1).putExtra("rect", "0,0,600,400").putExtra("group_id", 1);
        ActivityController<FocusActivity> screen = Robolectric.buildActivity(FocusActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        FocusActivity focus = screen.get();

        ChoiceQuizView choice = ToolsExerciseTest.find((QuizLayer) focus.findViewById(R.id.focus_quiz_layer), ChoiceQuizView.class);
        choice.performClick();
        ((FrameLayout) focus.findViewById(R.id.quiz_input_layer)).findViewById(R.id.dialog_handle).findViewWithTag(0).performClick();
        View check = focus.findViewById(R.id.focus_check_answer);
        assertTrue(check.isEnabled());
        check.performClick();
        assertTrue(choice.isChecked());
        assertFalse(choice.isCorrect());

        focus.findViewById(R.id.focus_reveal_answer).performClick();
        assertTrue(choice.isSelected());

        focus.findViewById(R.id.focus_clear_answer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(AnsweredQuizStore.getInstance(focus).selectPage(BookConfig.BOOK_CODE, 1).get(1));

        LinkLayer links = focus.findViewById(R.id.focus_link_layer);
        links.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(focus.findViewById(R.id.supplement_layer_image));
        assertEquals(View.VISIBLE, focus.findViewById(R.id.supplement_close).getVisibility());
    }
}
