/*
 * Shows a free-text quiz answer: tapping opens a QuizPopup seeded with the current text, and each
 * text it reports passes through onAnswerChanged, which stores it, saves or deletes it in the
 * database and posts QuizState.AnswerChange. answerText and the TextView are kept in step by
 * setStoredAnswer, updateAnswer and clearAnswer. The answer is never graded, and a reveal only
 * blocks editing until it is undone.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.quiz.util.QuizPopup;
import com.taldaro.viewer.quiz.util.QuizViewHelper;

public class OpenAnswerView extends QuizView implements View.OnClickListener, QuizView.InputDialogListener {
    public static final String TAG = "woq";
    private Context context;

    private TextView answerView;
    private String answerText;

    /**
     * While true, clicks neither open nor close the input dialog.
     */
    private boolean isRevealed = false;

    public OpenAnswerView(Context context, int cellHeight, int width, int height) {
        super(context, cellHeight);

        answerView = (TextView) QuizViewHelper.getAnswerView(context, TAG, width, height);

        this.context = context;

        addView(answerView);

        setOnClickListener(this);
        setBackgroundResource(QuizViewHelper.getBackground());
    }

    @Override
    public boolean hasAnswered() {
        return !TextUtils.isEmpty(getAnswer());
    }

    @Override
    public boolean hasCorrectAnswer() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return false;
    }

    @Override
    public boolean isCorrect() {
        return false;
    }

    @Override
    public boolean isInRect(RectF rect) {
        // True only when the whole view, from x,y to x plus width and y plus height, lies inside
        // rect; a partly covered view does not count.
        return rect.contains(getX(), getY(), getX() + getWidth(), getY() + getHeight());
    }

    @Override
    public String getAnswer() {
        return this.answerText;
    }

    @Override
    public void onClick(View view) {
        if (!isRevealed) {
            // A click from the view with id quiz_input closes the dialog; any other click opens
            // it.
            if (view.getId() == R.id.quiz_input) {
                hideInputDialog();
            } else {
                showInputDialog();
            }
        }
    }

    @Override
    public void onRevealAnswer() {
        isRevealed = true;
    }

    @Override
    public void onUnrevealAnswer() {
        isRevealed = false;
    }

    @Override
    public void onRevealCorrectAnswer(boolean logEvent) {
    }

    @Override
    public void setCorrectAnswer() {
    }

    @Override
    public void setLayoutMode(int layoutMode, int w, int h) {
        // Only layout mode 1 rescales the text, with the sp size worked out from the height h.
        if (1 == layoutMode) {
            answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, QuizViewHelper.getSpTextSize(getContext(), h));
        }
    }

    private boolean applyRect(String userAnswer) {
        // True for a non-null text that differs from the current answer, so a repeated callback
        // with the same text stores nothing and posts no event.
        return userAnswer != null && !userAnswer.equals(getAnswer());
    }

    @Override
    public void setStoredAnswer(String answer) {
        this.answerText = answer;
        answerView.setText(this.answerText);
    }

    @Override
    public void showInputDialog() {
        // The popup sits at this view's bottom edge; focusing another quiz or dismissing also
        // drops the activated state set below.
        QuizPopup.show(context, answerText, getY() + getHeight(), new QuizPopup.AnswerListener() {
            @Override
            public void onAnotherQuizFocused(String answer) {
                onAnswerChanged(answer);
                setActivated(false);
            }

            @Override
            public void onAnswered(String answer) {
                onAnswerChanged(answer);
            }

            @Override
            public void onDismiss(String answer) {
                onAnswerChanged(answer);
                setActivated(false);
            }
        });

        getCheckView().setImageResource(R.drawable.transparent);
        this.setActivated(true);
    }

    private void onAnswerChanged(String userAnswer) {
        if (applyRect(userAnswer)) {
            updateAnswer(userAnswer);
            // Posted after the text and database are updated, so listeners see the new answer.
            EventBus.post(new QuizState.AnswerChange(this));
        }
    }

    @Override
    public void updateAnswer(String answer) {
        this.answerText = answer;
        answerView.setText(this.answerText);

        // An empty answer removes the database entry instead of saving an empty string.
        if (this.answerText == null || this.answerText.equals("")) {
            deleteDBAnswer();
        } else {
            updateDBAnswer(answerText);
        }

        // Reset check/cross icon
        getCheckView().setImageResource(R.drawable.transparent);
    }

    @Override
    public void clearAnswer() {
        super.clearAnswer();
        answerText = "";
        answerView.setText("");
    }

    @Override
    public void enableInsert() {
        this.setEnabled(true);
    }

    @Override
    public void disableInsert() {
        this.setEnabled(false);
    }
}
