/*
 * Checks that the exercise screen for page 2 of a served book lets an exercise be submitted only
 * once it is answered and marked, and that the submission is recorded. The test object listens on
 * the event bus and keeps each scored-exercise event, so the submission's score can be read after
 * the click. It registers only after the screen is set up and idled, and unregisters before the
 * activities are torn down.
 */
package com.taldaro.viewer.focus;

import static com.taldaro.viewer.ServedBook.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.db.BooksHost;
import com.taldaro.db.GradebookStore;
import com.taldaro.travalloon.R;
import com.taldaro.viewer.layer.QuizLayer;
import com.taldaro.viewer.BookActivity;
import com.taldaro.viewer.ServedBook;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.Exercise;
import com.taldaro.viewer.quizitem.ChoiceQuizView;
import com.taldaro.viewer.quizitem.QuizMarkView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BooksHost.DataPartition.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsExerciseTest {

    /**
     * Filled by onScored while the test is registered; its first entry is the submitted exercise's
     * score.
     */
    private final ArrayList<Exercise.ScoredExercise> scores = new ArrayList<>();

    /**
     * Otto delivers each posted ScoredExercise here, but only while this object is registered on
     * the bus.
     */
    @Subscribe
    public void onScored(Exercise.ScoredExercise scored) {
        scores.add(scored);
    }

    @Test
    public void exerciseScreenSubmitsTheAnsweredExercise() throws Exception {
        // page 2 of the book holds the exercise
        ActivityController<BookActivity> book = ServedBook.open();
        // The extras give the page, the exercise's order and its UID, and EX1 is also the key
        // later read from the gradebook.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("page", 2).putExtra("order", 1).putExtra("exerciseUID", "EX1");
        ActivityController<ExerciseActivity> screen = Robolectric.buildActivity(ExerciseActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        // Registering after setup and idling means events posted during setup are not collected.
        EventBus.register(this);

        QuizLayer layer = screen.get().findViewById(R.id.focus_quiz_layer);
        ChoiceQuizView choice = find(layer, ChoiceQuizView.class);
        Button submit = screen.get().findViewById(R.id.exercise_submit_answer);
        // Submitting is disabled until a choice is picked and the quiz is marked.
        assertFalse(submit.isEnabled());
        choice.performClick();
        FrameLayout popups = screen.get().findViewById(R.id.quiz_input_layer);
        // Options in the choice popup are found by tag, and tag 1 is the correct one here, as the
        // isCorrect check below shows.
        popups.findViewById(R.id.dialog_handle).findViewWithTag(1).performClick();
        find(layer, QuizMarkView.class).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();

        GradebookStore gradebook = GradebookStore.getInstance(screen.get());
        assertEquals(GradebookStore.STATE_SUBMITTED, gradebook.getState("EX1"));
        assertTrue(choice.isCorrect());
        // This single answered exercise is expected to score 2.
        assertEquals(2, scores.get(0).score);
        // After submission the button is disabled again and carries the submitted label.
        assertFalse(submit.isEnabled());
        assertEquals(screen.get().getString(R.string.exercise_bar_submitted), submit.getText().toString());
        EventBus.unregister(this);
        // The exercise screen is destroyed before the book it was opened from.
        screen.pause().stop().destroy();
        book.pause().stop().destroy();
    }
}
