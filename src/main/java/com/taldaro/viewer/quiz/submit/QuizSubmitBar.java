/*
 * Shows the submit, reveal, clear, previous and next buttons for one exercise and keeps their
 * labels and enabled states in step with the answer state held in GradebookStore. onFinishInflate
 * must run first because it looks up the buttons and the store. setQuizInRange then binds the
 * exercise, gathers the quiz views inside the exercise bounds and applies the stored state. Button
 * clicks hand the work to QuizSubmitHelper and then redraw the buttons for the new state. While
 * attached, the bar is registered with EventBus, so answer edits in its own quiz views reset it to
 * the submit state.
 */
package com.taldaro.viewer.quiz.submit;


import com.taldaro.travalloon.R;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.taldaro.db.GradebookStore;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.Exercise;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.quiz.util.QuizPopup;
import com.taldaro.viewer.quizitem.ExerciseItem;
import com.taldaro.viewer.quizitem.QuizView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The exercise submit bar of an exercise item in the quiz layer.
 * This contains buttons to submit, reveal and clear answers and to move
 * to the previous or next exercise.
 */
public class QuizSubmitBar extends LinearLayout implements View.OnClickListener {

    private AppCompatButton submitButton;
    private AppCompatImageButton clearButton;
    private AppCompatImageButton revealButton;
    private AppCompatImageButton previousButton;
    private AppCompatImageButton nextButton;
    private String exerciseId;
    private int order;
    /**
     * Quiz views that lie inside the bounds of the exercise items. This stays null until
     * setQuizInRange runs, and the state and answer handlers return early until then.
     */
    private ArrayList<QuizView> quizItems;
    private GradebookStore answerStore;
    /**
     * The full list of exercise items passed to setQuizInRange, kept so previous and next can
     * search their orders.
     */
    private ArrayList<ExerciseItem> quizzes;

    public QuizSubmitBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both arrows are hidden when the list holds one exercise or none. Otherwise each arrow is
     * shown and is enabled only if some item has a strictly lower or higher order than this one.
     */
    private void updateNavButtons(ExerciseItem exercise, ArrayList<ExerciseItem> exerciseInQuizLayer) {
        if (previousButton != null && nextButton != null) {
            previousButton.setVisibility(exerciseInQuizLayer.size() > 1 ? VISIBLE : GONE);
            previousButton.setEnabled(QuizSubmitHelper.hasPrevious(exercise, exerciseInQuizLayer));
            nextButton.setVisibility(exerciseInQuizLayer.size() > 1 ? VISIBLE : GONE);
            nextButton.setEnabled(QuizSubmitHelper.hasNext(exercise, exerciseInQuizLayer));
        }
    }

    /**
     * Answers are cleared only through the OK button. Cancel or dismissing the dialog leaves the
     * answers and the stored state unchanged.
     */
    private void showResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.reset_answer_title);
        builder.setMessage(R.string.reset_answer_focus_message)
                .setCancelable(true);
        builder.setPositiveButton(R.string.okay, (dialog, id) -> {
            clearAnswers();
            dialog.dismiss();
        }).setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss()).show();
    }

    private void revealAnswers() {
        QuizSubmitHelper.revealAnswers(exerciseId, answerStore, quizItems);
        setButtonState(GradebookStore.STATE_REVEALED);
    }

    private void submitAnswers() {
        QuizSubmitHelper.submitAnswers(exerciseId, answerStore, quizItems);
        setButtonState(GradebookStore.STATE_SUBMITTED);
    }

    // 0: unchecked, 1: checked, 3: revealed
    private void setButtonState(int answerState) {
        if (quizItems == null || submitButton == null || revealButton == null) {
            return;
        }

        switch (answerState) {
            case GradebookStore.STATE_DEFAULT:
                submitButton.setText(R.string.exercise_bar_submit);
                submitButton.setEnabled(QuizSubmitHelper.isAllAnswered(quizItems));
                revealButton.setEnabled(answerStore.isSubmitted(exerciseId));
                clearButton.setEnabled(QuizSubmitHelper.hasAnswered(quizItems));
                break;
            case GradebookStore.STATE_SUBMITTED:
                // After a submit, the submitted label appears only if every quiz was checked.
                // Otherwise the label goes back to submit so the user can submit again. Reveal is
                // enabled either way.
                if (QuizSubmitHelper.isAllChecked(quizItems)) {
                    submitButton.setText(R.string.exercise_bar_submitted);
                    submitButton.setEnabled(false);
                    revealButton.setEnabled(true);
                } else {
                    submitButton.setText(R.string.exercise_bar_submit);
                    submitButton.setEnabled(QuizSubmitHelper.isAllAnswered(quizItems));
                    revealButton.setEnabled(true);
                }
                clearButton.setEnabled(true);
                break;
            case GradebookStore.STATE_REVEALED:
                submitButton.setText(R.string.exercise_bar_revealed);
                submitButton.setEnabled(false);
                // Reveal stays enabled after revealing only while some scorable quiz is still
                // incorrect. Insertion is disabled so revealed answers can't be edited until clear
                // or detach turns it back on.
                revealButton.setEnabled(!QuizSubmitHelper.isAllCorrect(quizItems));
                if (quizItems != null && quizItems.size() > 0) {
                    for (QuizView quizItem : quizItems) {
                        quizItem.disableInsert();
                    }
                }
                clearButton.setEnabled(true);
                break;
        }
    }

    @Subscribe
    public void onAnswerChanged(QuizState.AnswerChange answer) {
        if (quizItems == null) {
            return;
        }

        if(submitButton == null){
            return;
        }

        // A revealed exercise keeps its buttons when answers change. Only a clear returns it to
        // editable.
        if (answerStore.getState(exerciseId) == GradebookStore.STATE_REVEALED) {
            return;
        }

        // Events for quiz views outside this bar's range are ignored. This matters because every
        // attached bar receives every AnswerChange.
        if (QuizSubmitHelper.isIncluded(quizItems, answer.link)) {
            submitButton.setText(R.string.exercise_bar_submit);
            submitButton.setEnabled(QuizSubmitHelper.isAllAnswered(quizItems));
            clearButton.setEnabled(QuizSubmitHelper.hasAnswered(quizItems));
            // Any edit to an answer throws away the submitted result by writing state 0 for this
            // exercise.
            answerStore.update(exerciseId, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.quiz_submit_bar_submit) {
            submitAnswers();
        } else if (id == R.id.quiz_submit_bar_reveal) {
            revealAnswers();
        } else if (id == R.id.quiz_submit_bar_clear) {
            showResetDialog();
        } else if (id == R.id.quiz_submit_bar_previous) {
            // The bar does not move itself. It posts the order of the neighbouring exercise, found
            // among the stored quizzes, for a listener to act on.
            EventBus.post(new Exercise.ExerciseOrder(exerciseId, QuizSubmitHelper.getPreviousOrder(order, quizzes)));
        } else if (id == R.id.quiz_submit_bar_next) {
            EventBus.post(new Exercise.ExerciseOrder(exerciseId, QuizSubmitHelper.getNextOrder(order, quizzes)));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // This undoes the disableInsert from the revealed state, so the shared quiz views accept
        // input again once the bar is gone.
        if (quizItems != null && quizItems.size() > 0) {
            for (QuizView quizItem : quizItems) {
                quizItem.enableInsert();
            }
        }

        QuizPopup.hide(this.getContext());
        EventBus.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before setQuizInRange, which reads the store.
        this.answerStore = GradebookStore.getInstance(this.getContext());
        this.submitButton = findViewById(R.id.quiz_submit_bar_submit);
        this.revealButton = findViewById(R.id.quiz_submit_bar_reveal);
        this.clearButton = findViewById(R.id.quiz_submit_bar_clear);
        this.previousButton = findViewById(R.id.quiz_submit_bar_previous);
        this.nextButton = findViewById(R.id.quiz_submit_bar_next);

        submitButton.setOnClickListener(this);
        revealButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    public void setQuizInRange(ExerciseItem exerciseItem, ArrayList<ExerciseItem> exerciseInQuizLayer ) {
        exerciseId = exerciseItem.getExerciseId();
        order = exerciseItem.getOrder();
        // The quiz views come from the bounds of every item in the list, not only exerciseItem,
        // while order and exerciseId come from exerciseItem alone.
        quizItems = QuizSubmitHelper.filterQuizInRange(exerciseInQuizLayer);
        quizzes = exerciseInQuizLayer;
        updateNavButtons(exerciseItem, quizzes);
        setButtonState(this.answerStore.getState(exerciseId));
    }

    private void clearAnswers() {
        QuizSubmitHelper.clearAnswers(exerciseId, answerStore, quizItems);
        setButtonState(GradebookStore.STATE_DEFAULT);
    }
}
