/*
 * Answers a crossword cell, a written answer and a dot-to-dot sequence on page 1 of a served book,
 * then reads the answered-quiz store to check the string kept for each quiz id. It then destroys
 * the book and launches it again, and checks that each view shows its answer from the store. Typed
 * answers go through the shared popup input layer by way of write. indexOf finds sequence dots
 * among the dot-to-dot view's other children. The first activity is destroyed before the second is
 * launched.
 */
package com.taldaro.viewer.quizitem;

import static com.taldaro.viewer.ServedBook.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.BooksHost;
import com.taldaro.db.QuizResult;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.connect.SequenceDot;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.ServedBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The crossword, the written answer and dot-to-dot, kept across visits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsQuizKindsTest {
    @Test
    public void drawnAndWrittenKindsAreKeptAcrossVisits() throws Exception {
        // page 1 of the book holds the quizzes
        ActivityController<BookActivity> book = ServedBook.open();
        QuizLayer layer = book.get().findViewById(R.id.quiz_layer);
        ViewGroup popups = book.get().findViewById(R.id.quiz_input_layer);

        TableLayout grid = find(find(layer, CrossWordQuizView.class), TableLayout.class);
        ((TableRow) grid.getChildAt(0)).getChildAt(2).performClick();
        write(popups, "paris");
        find(layer, OpenAnswerView.class).performClick();
        write(popups, "A long walk by the river");

        DotToDotQuizView dots = find(layer, DotToDotQuizView.class);
        // Clicks the first three SequenceDot children in child order, which is stored as "1,2,3".
        for (int i = 0; i < 3; i++) {
            dots.getChildAt(indexOf(dots, SequenceDot.class, i)).performClick();
        }
        // Runs pending main-thread tasks so the last dot click has taken effect before the store
        // is read.
        ShadowLooper.idleMainLooper();

        // The result is keyed by quiz id on the page; each value's Q_ANSWER is the saved string.
        SparseArray<QuizResult> stored = AnsweredQuizStore.getInstance(book.get()).selectPage(BookConfig.BOOK_CODE, 1);
        // The crossword keeps more than the typed word; the fields are joined by "::".
        assertEquals("1::paris::false", stored.get(6).Q_ANSWER);
        assertEquals("A long walk by the river", stored.get(7).Q_ANSWER);
        assertEquals("1,2,3", stored.get(9).Q_ANSWER);
        book.pause().stop().destroy();

        // A fresh BookActivity has no state from the first visit, so whatever the views show comes
        // back from stored answers.
        ActivityController<BookActivity> again = ServedBook.launch();
        layer = again.get().findViewById(R.id.quiz_layer);
        CrossWordQuizView crossword = find(layer, CrossWordQuizView.class);
        // The restored grid shows "s" in a cell of its first row, so letters are rebuilt from
        // "1::paris::false" and not only its correctness.
        assertEquals("s", ((TextView) ((TableRow) find(crossword, TableLayout.class).getChildAt(0)).getChildAt(4)).getText().toString());
        assertTrue(crossword.isCorrect());
        assertEquals("A long walk by the river", find(layer, OpenAnswerView.class).getAnswer());
        assertTrue(find(layer, DotToDotQuizView.class).isCorrect());
        again.pause().stop().destroy();
    }

    /**
     * Puts text into the popup's answer field and presses its input button. Idling the looper lets
     * the work posted by that button finish before the next step.
     */
    private static void write(ViewGroup popups, String text) {
        ((EditText) popups.findViewById(R.id.quiz_answer)).setText(text);
        popups.findViewById(R.id.quiz_input).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The child index of the n-th child of the given class. */
    private static int indexOf(ViewGroup group, Class<?> type, int n) {
        // Only children of the given type count toward n.
        for (int i = 0; i < group.getChildCount(); i++) {
            // The n-- runs only when the type matches, and the comparison uses the value before
            // the decrement. With children [line, dot, line, dot] and n=1, i=1 turns n into 0 and
            // i=3 returns 3.
            if (type.isInstance(group.getChildAt(i)) && n-- == 0) {
                return i;
            }
        }
        // There are fewer than n+1 children of the type.
        return -1;
    }
}
