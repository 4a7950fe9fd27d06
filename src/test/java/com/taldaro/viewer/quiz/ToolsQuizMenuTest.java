package com.taldaro.viewer.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taldaro.Wait;
import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.GradebookStore;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.focus.ExerciseActivity;
import com.taldaro.viewer.focus.FocusActivity;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.quiz.submit.QuizSubmitBar;
import com.taldaro.viewer.quizitem.ChoiceQuizView;
import com.taldaro.viewer.quizitem.ExerciseItem;
import com.taldaro.viewer.quizitem.ExerciseLaunchLink;
import com.taldaro.viewer.quizitem.FocusLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsQuizMenuTest {
    static final String CHOICE = "<mcq Index=\"1\" Rect=\"40,40,160,40\" ChoiceNum=\"3\" ChoiceType=\"m0\" Answer=\"2\" Scorable=\"true\"/>";

    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /** Picks a choice of the page's choice quiz in the given screen. */
    static ChoiceQuizView answer(android.app.Activity screen, QuizLayer layer, int choice) {
        ChoiceQuizView quiz = find(layer, ChoiceQuizView.class);
        quiz.performClick();
        ((ViewGroup) screen.findViewById(R.id.quiz_input_layer)).findViewById(R.id.dialog_handle).findViewWithTag(choice).performClick();
        return quiz;
    }

    @Test
    public void eduMenuChecksAndClearsThePageAndShowsItsAnswerSheet() throws Exception {
        File dir = ToolsBook.open(CHOICE + "<answersheet><answerfile Path=\"res/answers.png\"/></answersheet>");
        ToolsBook.image(new File(dir, "res/answers.png"), 40, 30, 2);
        File content = new File(dir, "info/content.xml");
        ToolsBook.write(content, new String(java.nio.file.Files.readAllBytes(content.toPath()), "UTF-8").replace("target=\"travel\"", "target=\"edu\""));
        BookConfig.BOOK_CODE = null;
        BookConfig.init(org.robolectric.RuntimeEnvironment.getApplication(), dir.getPath(), ToolsBook.BID);
        ActivityController<BookActivity> book = ToolsBook.read();
        BookActivity viewer = book.get();
        View check = viewer.findViewById(R.id.function_menu_check);
        Wait.until(() -> check.getVisibility() == View.VISIBLE && check.isEnabled());

        QuizLayer layer = viewer.findViewById(R.id.quiz_layer);
        ChoiceQuizView quiz = answer(viewer, layer, 0);
        check.performClick();
        assertTrue(quiz.isChecked());
        assertTrue(AnsweredQuizStore.getInstance(viewer).selectPage(BookConfig.BOOK_CODE, 1).get(1).Q_IS_CHECKED);

        check.performClick();
        Wait.until(() -> AnsweredQuizStore.getInstance(viewer).selectPage(BookConfig.BOOK_CODE, 1).get(1) == null);

        viewer.findViewById(R.id.function_menu_answer).performClick();
        Wait.until(() -> viewer.findViewById(R.id.supplement_layer_sheet) != null);
        book.pause().stop().destroy();
    }

    @Test
    public void quizPanelShowsFocusAndExerciseLinksAndBoxes() throws Exception {
        ToolsBook.open("<focus Rect=\"0,0,600,200\" Group=\"1\"/>"
                + "<exercise Rect=\"0,300,600,200\" UniqueID=\"EX1\" Order=\"1\"/>" + CHOICE
                + "<mcq Index=\"2\" Rect=\"40,340,160,40\" ChoiceNum=\"3\" ChoiceType=\"m0\" Answer=\"1\" Scorable=\"true\"/>");
        ActivityController<BookActivity> book = ToolsBook.read();
        BookActivity viewer = book.get();
        QuizLayer layer = viewer.findViewById(R.id.quiz_layer);
        viewer.findViewById(R.id.function_menu_quiz).performClick();
        Wait.until(() -> viewer.findViewById(R.id.quiz_popup).getVisibility() == View.VISIBLE);

        viewer.findViewById(R.id.quiz_group_focus).performClick();
        find(layer, FocusLink.class).performClick();
        Intent toFocus = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FocusActivity.class.getName(), toFocus.getComponent().getClassName());
        ActivityController<FocusActivity> focus = Robolectric.buildActivity(FocusActivity.class, toFocus).setup();
        ChoiceQuizView inFocus = answer(focus.get(), focus.get().findViewById(R.id.focus_quiz_layer), 1);
        focus.get().findViewById(R.id.focus_check_answer).performClick();
        assertTrue(inFocus.isChecked() && inFocus.isCorrect());
        focus.pause().stop().destroy();
        viewer.findViewById(R.id.quiz_group_focus).performClick();
        assertNull(find(layer, FocusLink.class));

        viewer.findViewById(R.id.quiz_group_launch).performClick();
        find(layer, ExerciseLaunchLink.class).performClick();
        Intent toExercise = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), toExercise.getComponent().getClassName());
        ActivityController<ExerciseActivity> exercise = Robolectric.buildActivity(ExerciseActivity.class, toExercise).setup();
        answer(exercise.get(), exercise.get().findViewById(R.id.focus_quiz_layer), 1);
        exercise.get().findViewById(R.id.exercise_submit_answer).performClick();
        assertEquals(GradebookStore.STATE_SUBMITTED, GradebookStore.getInstance(viewer).getState("EX1"));
        exercise.pause().stop().destroy();

        viewer.findViewById(R.id.quiz_group_exercise).performClick();
        find(layer, ExerciseItem.class).performClick();
        ViewGroup hover = viewer.findViewById(R.id.hover_layer);
        QuizSubmitBar bar = find(hover, QuizSubmitBar.class);
        assertNotNull(bar);
        assertEquals(viewer.getString(R.string.exercise_bar_submitted), ((Button) bar.findViewById(R.id.quiz_submit_bar_submit)).getText().toString());
        book.pause().stop().destroy();
    }
}
