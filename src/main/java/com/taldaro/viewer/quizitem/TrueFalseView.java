/*
 * Shows a checkbox quiz cell whose checked state is the answer, written as "true" or "false". User
 * toggles are saved to the database and posted as QuizState.AnswerChange, while setStoredAnswer
 * restores a saved state without either. isCorrect compares the box with correctValue, read from
 * the quiz data's "Answer" only when the cell is scorable; reveal does nothing here.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.RectF;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.layer.QuizRect;

import lib.xmlparser.LObject;

public class TrueFalseView extends QuizView implements CompoundButton.OnCheckedChangeListener {
    public static final String RECT = "Rect";

    /**
     * Stays false unless setCorrectAnswer runs on a checkable cell whose "Answer" is exactly
     * "true".
     */
    private boolean correctValue = false;

    private CheckBox checkBox;

    public TrueFalseView(Context context, int cellHeight) {
        super(context, cellHeight);

        checkBox = new CheckBox(context);
        // The box fills the cell, and the transparent button drawable leaves only the checkbox
        // background to show the state.
        checkBox.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                    FrameLayout.LayoutParams.MATCH_PARENT));
        checkBox.setBackgroundResource(R.drawable.viewer_quiz_checkbox);
        checkBox.setButtonDrawable(R.drawable.transparent);
        checkBox.setOnCheckedChangeListener(this);
        addView(checkBox);
    }

    @Override
    public boolean hasAnswered() {
        // Unchecked is itself an answer, "false", so the cell always counts as answered.
        return true;
    }

    @Override
    public boolean hasCorrectAnswer() {
        return true;
    }

    @Override
    public String getAnswer() {
        if (checkBox != null && checkBox.isChecked()) {
            return "true";
        } else {
            return "false";
        }
    }

    @Override
    public boolean isCheckable() {
        return hasScorable() && isScorable();
    }

    @Override
    public boolean isCorrect() {
        // Example: with "Answer" set to "true", a checked box is correct and an unchecked one is
        // not.
        return checkBox.isChecked() == correctValue;
    }

    @Override
    public boolean isInRect(RectF rect) {
        return rect.contains(getX(), getY(), getX() + getWidth(), getY() + getHeight());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateDBAnswer(isChecked ? "true" : "false");
        EventBus.post(new QuizState.AnswerChange(this));
    }

    @Override
    public void onRevealAnswer() {
    }

    @Override
    public void onRevealCorrectAnswer(boolean logEvent) {
    }

    @Override
    public void onUnrevealAnswer() {
    }

    @Override
    public void setCorrectAnswer() {
        if (isCheckable()) {
            correctValue = "true".equals(getQuizData().getValue("Answer"));
        }
    }

    @Override
    public void setQuizData(LObject xml, QuizRect.PageTransform pageTransform) {
        super.setQuizData(xml, pageTransform);
        // Called after super so getQuizData already returns the new data.
        setCorrectAnswer();
    }

    @Override
    public void setLayoutMode(int layoutMode, int w, int h) {
    }

    @Override
    public void setStoredAnswer(String answer) {
        if (checkBox != null) {
            // The listener is detached while restoring, so loading a saved answer neither rewrites
            // the database nor posts AnswerChange.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked("true".equals(answer));
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void disableInsert() {
        if (checkBox != null) {
            checkBox.setEnabled(false);
        }
    }

    @Override
    public void enableInsert() {
        if (checkBox != null) {
            checkBox.setEnabled(true);
        }
    }
}
