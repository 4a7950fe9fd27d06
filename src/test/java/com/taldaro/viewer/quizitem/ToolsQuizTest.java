package com.taldaro.viewer.quizitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.QuizResult;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.quiz.ToolsBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsQuizTest {
    static final String QUIZZES =
            "<mcq Index=\"1\" Rect=\"40,40,160,40\" ChoiceNum=\"4\" ChoiceType=\"m0\" Answer=\"2\"/>"
            + "<mcq Index=\"2\" Rect=\"40,100,200,40\" ChoiceType=\"custom\">"
            + "<custom answer=\"Y\">Paris</custom><custom answer=\"N\">Rome</custom><custom answer=\"Y\">Lyon</custom></mcq>"
            + "<cbq Index=\"3\" CheckRect=\"40,160,200,40\" Style=\"check\" MultiSelect=\"true\">"
            + "<option Index=\"0\" Answer=\"true\" Rect=\"40,160,40,40\"/><option Index=\"1\" Answer=\"false\" Rect=\"140,160,40,40\"/></cbq>"
            + "<cbq Index=\"4\" Rect=\"300,40,40,40\" Answer=\"true\" Scorable=\"true\"/>"
            + "<saq Index=\"5\" Rect=\"40,220,200,40\" Answer=\"Seoul\"/>";

    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void answersOfEachKindAreKeptAcrossVisits() throws Exception {
        ToolsBook.open(QUIZZES);
        ActivityController<BookActivity> book = ToolsBook.read();
        QuizLayer layer = book.get().findViewById(R.id.quiz_layer);
        ViewGroup popups = book.get().findViewById(R.id.quiz_input_layer);

        find(layer, ChoiceQuizView.class).performClick();
        popups.findViewById(R.id.dialog_handle).findViewWithTag(1).performClick();

        find(layer, MultipleChoiceQuizView.class).performClick();
        ViewGroup options = popups.findViewById(R.id.option_wrapper);
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        popups.findViewById(R.id.dialog_close).performClick();

        find(layer, QuizMarkView.class).performClick();
        ((CheckBox) find(layer, TrueFalseView.class).getChildAt(1)).performClick();

        find(layer, ShortAnswerView.class).performClick();
        ((EditText) popups.findViewById(R.id.quiz_answer)).setText("Seoul");
        popups.findViewById(R.id.quiz_input).performClick();
        ShadowLooper.idleMainLooper();

        SparseArray<QuizResult> stored = AnsweredQuizStore.getInstance(book.get()).selectPage(BookConfig.BOOK_CODE, 1);
        assertEquals("2,", stored.get(1).Q_ANSWER);
        assertEquals("1,3,", stored.get(2).Q_ANSWER);
        assertEquals("0:true,1:false", stored.get(3).Q_ANSWER);
        assertEquals("true", stored.get(4).Q_ANSWER);
        assertEquals("Seoul", stored.get(5).Q_ANSWER);
        book.pause().stop().destroy();

        ActivityController<BookActivity> again = ToolsBook.read();
        layer = again.get().findViewById(R.id.quiz_layer);
        assertTrue(find(layer, ChoiceQuizView.class).isCorrect());
        assertEquals("Paris, Lyon", ((TextView) find(layer, MultipleChoiceQuizView.class).getChildAt(1)).getText().toString());
        assertTrue(find(layer, QuizMarkView.class).isChecked());
        assertTrue(find(layer, TrueFalseView.class).isCorrect());
        assertEquals("Seoul", find(layer, ShortAnswerView.class).getAnswer());
    }
}
