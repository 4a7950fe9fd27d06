/*
 * Answers a single choice, a multiple choice, a quiz mark, a true/false and a short answer on page
 * 1 of a served book through each view or the popup layer. It checks the string kept for each quiz
 * id in the answered-quiz store. It also checks that a short-answer popup closed by its own button
 * is no longer reported as showing. It then destroys the book, launches it again and checks that
 * every view restores its answer.
 */
package com.taldaro.viewer.quizitem;

import static com.taldaro.viewer.ServedBook.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.BooksHost;
import com.taldaro.db.QuizResult;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.quiz.util.QuizPopup;
import com.taldaro.viewer.ServedBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsQuizTest {

    @Test
    public void answersOfEachKindAreKeptAcrossVisits() throws Exception {
        // page 1 of the book holds the quizzes
        ActivityController<BookActivity> book = ServedBook.open();
        QuizLayer layer = book.get().findViewById(R.id.quiz_layer);
        ViewGroup popups = book.get().findViewById(R.id.quiz_input_layer);

        find(layer, ChoiceQuizView.class).performClick();
        // The option tagged 1 is the one that ends up stored as "2,".
        popups.findViewById(R.id.dialog_handle).findViewWithTag(1).performClick();

        find(layer, MultipleChoiceQuizView.class).performClick();
        ViewGroup options = popups.findViewById(R.id.option_wrapper);
        // Options at children 0 and 2 are saved one-based with a trailing comma as "1,3,", and
        // shown after relaunch as "Paris, Lyon".
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        popups.findViewById(R.id.dialog_close).performClick();

        find(layer, QuizMarkView.class).performClick();
        ((CheckBox) find(layer, TrueFalseView.class).getChildAt(1)).performClick();

        find(layer, ShortAnswerView.class).performClick();
        ((EditText) popups.findViewById(R.id.quiz_answer)).setText("Seoul");
        popups.findViewById(R.id.quiz_input).performClick();
        // Lets the work posted by the input button run before the popup is opened again.
        ShadowLooper.idleMainLooper();
        // the answer box closed by its own button is no longer counted as showing
        find(layer, ShortAnswerView.class).performClick();
        popups.findViewById(R.id.close_keyboard).performClick();
        assertFalse(QuizPopup.isShowing());

        // The result is keyed by quiz id on page 1; Q_ANSWER holds each saved string.
        SparseArray<QuizResult> stored = AnsweredQuizStore.getInstance(book.get()).selectPage(BookConfig.BOOK_CODE, 1);
        assertEquals("2,", stored.get(1).Q_ANSWER);
        assertEquals("1,3,", stored.get(2).Q_ANSWER);
        assertEquals("0:true,1:false", stored.get(3).Q_ANSWER);
        assertEquals("true", stored.get(4).Q_ANSWER);
        assertEquals("Seoul", stored.get(5).Q_ANSWER);
        // The first activity is torn down before the relaunch.
        book.pause().stop().destroy();

        ActivityController<BookActivity> again = ServedBook.launch();
        layer = again.get().findViewById(R.id.quiz_layer);
        // After relaunch the choice is judged correct from the stored "2,", not from the earlier
        // clicks.
        assertTrue(find(layer, ChoiceQuizView.class).isCorrect());
        assertEquals("Paris, Lyon", ((TextView) find(layer, MultipleChoiceQuizView.class).getChildAt(1)).getText().toString());
        assertTrue(find(layer, QuizMarkView.class).isChecked());
        assertTrue(find(layer, TrueFalseView.class).isCorrect());
        assertEquals("Seoul", find(layer, ShortAnswerView.class).getAnswer());
        again.pause().stop().destroy();
    }
}
