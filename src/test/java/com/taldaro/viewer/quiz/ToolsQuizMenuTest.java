/*
 * Covers the viewer's quiz menus on two served books. One is an edu title whose page 1 holds a
 * quiz, an answer sheet and a reveal group; the other is the default travel book, whose page 2
 * holds a focus area and an exercise. The answer helper opens a page's choice quiz and picks an
 * option by its tag in the input popup, so every test answers the same way. Assertions read state
 * both on the views and in AnsweredQuizStore and GradebookStore. Steps depend on the state left by
 * earlier ones, and each test tears down inner screens before the book.
 */
package com.taldaro.viewer.quiz;

import static com.taldaro.viewer.ServedBook.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.Wait;
import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.BooksHost;
import com.taldaro.db.GradebookStore;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.ServedBook;
import com.taldaro.viewer.focus.ExerciseActivity;
import com.taldaro.viewer.focus.FocusActivity;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.main.slider.PageSliderAdapter;
import com.taldaro.viewer.quiz.submit.QuizSubmitBar;
import com.taldaro.viewer.quizitem.ChoiceQuizView;
import com.taldaro.viewer.quizitem.ExerciseItem;
import com.taldaro.viewer.quizitem.ExerciseLaunchLink;
import com.taldaro.viewer.quizitem.FocusLink;
import com.taldaro.viewer.quizitem.QuizMarkView;
import com.taldaro.viewer.quizitem.RevealGroupButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsQuizMenuTest {

    /** Picks a choice of the choice quiz of this quiz layer. */
    static ChoiceQuizView answer(Activity screen, QuizLayer layer, int choice) {
        // The quiz is the ChoiceQuizView that find returns for this layer. The option popup must
        // appear under screen's quiz_input_layer, where the option whose tag equals choice is
        // clicked, and the quiz is returned so callers can assert on it.
        ChoiceQuizView quiz = find(layer, ChoiceQuizView.class);
        quiz.performClick();
        ((ViewGroup) screen.findViewById(R.id.quiz_input_layer)).findViewById(R.id.dialog_handle).findViewWithTag(choice).performClick();
        return quiz;
    }

    @Test
    public void eduMenuChecksAndClearsThePageAndShowsItsAnswerSheet() throws Exception {
        // the store's edu title Tiny Classroom: page 1 holds a quiz and its answer sheet
        ActivityController<BookActivity> book = ServedBook.open("B1005", "Tiny Classroom");
        BookActivity viewer = book.get();
        View check = viewer.findViewById(R.id.function_menu_check);
        // Nothing is answered until the check button is both visible and enabled.
        Wait.until(() -> check.getVisibility() == View.VISIBLE && check.isEnabled());

        ChoiceQuizView quiz = answer(viewer, viewer.findViewById(R.id.quiz_layer), 0);
        // The first click checks the answer and stores item 1 of page 1 as checked. The second
        // click clears it, and the stored item then disappears.
        check.performClick();
        assertTrue(quiz.isChecked());
        assertTrue(AnsweredQuizStore.getInstance(viewer).selectPage(BookConfig.BOOK_CODE, 1).get(1).Q_IS_CHECKED);
        check.performClick();
        Wait.until(() -> AnsweredQuizStore.getInstance(viewer).selectPage(BookConfig.BOOK_CODE, 1).get(1) == null);

        // The answer sheet is found by its id once it appears.
        viewer.findViewById(R.id.function_menu_answer).performClick();
        Wait.until(() -> viewer.findViewById(R.id.supplement_layer_sheet) != null);
        book.pause().stop().destroy();
    }

    @Test
    public void quizPanelRevealsThePageAnswersAndItsRevealGroup() throws Exception {
        // Tiny Classroom's page 1: a scorable quiz inside a reveal group
        ActivityController<BookActivity> book = ServedBook.open("B1005", "Tiny Classroom");
        BookActivity viewer = book.get();
        QuizLayer layer = viewer.findViewById(R.id.quiz_layer);
        ChoiceQuizView quiz = answer(viewer, layer, 0);
        viewer.findViewById(R.id.function_menu_quiz).performClick();
        Wait.until(() -> viewer.findViewById(R.id.quiz_popup).getVisibility() == View.VISIBLE);

        // the wrong answer is marked and the group's button shows; unchecked, both go
        View answers = viewer.findViewById(R.id.quiz_answers);
        // The answers button toggles. When on, it selects the chosen answer and shows the group's
        // button; when off, the selection goes and the button is removed from the layer.
        answers.performClick();
        assertTrue(quiz.isSelected());
        assertEquals(View.VISIBLE, find(layer, RevealGroupButton.class).getVisibility());
        answers.performClick();
        assertFalse(quiz.isSelected());
        assertNull(find(layer, RevealGroupButton.class));

        // the group's button puts the correct answers in and hides itself
        answers.performClick();
        // The button is looked up again, since the earlier one was removed when the answers were
        // turned off.
        RevealGroupButton group = find(layer, RevealGroupButton.class);
        group.performClick();
        assertTrue(quiz.isCorrect());
        assertEquals(View.GONE, group.getVisibility());
        book.pause().stop().destroy();
    }

    @Test
    public void quizPanelShowsFocusAndExerciseLinksAndBoxes() throws Exception {
        ActivityController<BookActivity> book = ServedBook.open();
        BookActivity viewer = book.get();
        // a travel book: no edu buttons
        assertEquals(View.GONE, viewer.findViewById(R.id.function_menu_check).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.function_menu_answer).getVisibility());
        // page 2 holds a focus area and an exercise
        ViewPager slider = viewer.findViewById(R.id.slider_wrapper);
        // Index 1 is page 2. The wait makes sure the adapter's current view is that page before
        // its quiz layer is used.
        slider.setCurrentItem(1);
        Wait.until(() -> ((PageSliderAdapter) slider.getAdapter()).getCurrentView() != null
                && ((QuizLayer) ((PageSliderAdapter) slider.getAdapter()).getCurrentView().findViewById(R.id.quiz_layer)).getPageNumber() == 2);
        View page = ((PageSliderAdapter) slider.getAdapter()).getCurrentView();
        QuizLayer layer = page.findViewById(R.id.quiz_layer);
        viewer.findViewById(R.id.function_menu_quiz).performClick();
        Wait.until(() -> viewer.findViewById(R.id.quiz_popup).getVisibility() == View.VISIBLE);

        // Turning the focus group on shows its links. Clicking one records a FocusActivity intent,
        // which the test builds into the screen itself.
        viewer.findViewById(R.id.quiz_group_focus).performClick();
        find(layer, FocusLink.class).performClick();
        Intent toFocus = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FocusActivity.class.getName(), toFocus.getComponent().getClassName());
        ActivityController<FocusActivity> focus = Robolectric.buildActivity(FocusActivity.class, toFocus).setup();
        // Option 1 is the correct answer in this focus area.
        ChoiceQuizView inFocus = answer(focus.get(), focus.get().findViewById(R.id.focus_quiz_layer), 1);
        focus.get().findViewById(R.id.focus_check_answer).performClick();
        assertTrue(inFocus.isChecked() && inFocus.isCorrect());
        focus.pause().stop().destroy();
        // A second click on the group hides its links, so find returns null.
        viewer.findViewById(R.id.quiz_group_focus).performClick();
        assertNull(find(layer, FocusLink.class));

        // The launch group's link records an ExerciseActivity intent in the same way.
        viewer.findViewById(R.id.quiz_group_launch).performClick();
        find(layer, ExerciseLaunchLink.class).performClick();
        Intent toExercise = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), toExercise.getComponent().getClassName());
        ActivityController<ExerciseActivity> exercise = Robolectric.buildActivity(ExerciseActivity.class, toExercise).setup();
        QuizLayer exerciseLayer = exercise.get().findViewById(R.id.focus_quiz_layer);
        answer(exercise.get(), exerciseLayer, 1);
        find(exerciseLayer, QuizMarkView.class).performClick();
        exercise.get().findViewById(R.id.exercise_submit_answer).performClick();
        // The gradebook, read through the book's context, now holds EX1 as submitted.
        assertEquals(GradebookStore.STATE_SUBMITTED, GradebookStore.getInstance(viewer).getState("EX1"));
        exercise.pause().stop().destroy();

        // With the exercise group on, clicking the exercise item puts a submit bar in the page's
        // hover layer. The bar carries the submitted label because EX1 was submitted above.
        viewer.findViewById(R.id.quiz_group_exercise).performClick();
        find(layer, ExerciseItem.class).performClick();
        QuizSubmitBar bar = find(page.findViewById(R.id.hover_layer), QuizSubmitBar.class);
        assertNotNull(bar);
        assertEquals(viewer.getString(R.string.exercise_bar_submitted), ((Button) bar.findViewById(R.id.quiz_submit_bar_submit)).getText().toString());
        book.pause().stop().destroy();
    }
}
