/*
 * Shows a multiple-choice quiz as a tappable box whose text lists the chosen options; a tap opens
 * a dialog of checkboxes built from the quiz's custom entries. Selections live in the answers
 * array, which lines up with choices and correctAnswers; all three are sized in setQuizData and
 * filled by setCorrectAnswer. Closing the dialog saves or deletes the stored answer, refreshes the
 * box text and posts events. When exactly one choice is correct, checking a box closes the dialog
 * at once. After reveal, a tap on a wrong answer replaces it with the correct one.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.layer.QuizRect;
import com.taldaro.viewer.quiz.util.QuizAnswers;
import com.taldaro.viewer.quiz.util.QuizViewHelper;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public class MultipleChoiceQuizView extends QuizView
        implements
            View.OnClickListener,
            CompoundButton.OnCheckedChangeListener,
            QuizView.InputDialogListener {

    public static final String TAG = "mcq";

    private Context context;
    private TextView answerView;
    /**
     * One flag per choice, in the same order as choices and correctAnswers; null until setQuizData
     * finds custom entries.
     */
    private boolean[] answers;
    private String[] choices;
    private boolean[] correctAnswers;
    private int choiceCount;
    /**
     * True when exactly one choice is marked correct; a single check then replaces all others and
     * closes the dialog.
     */
    private boolean singleAnswer = false;
    private boolean hideCheckbox = false;
    private boolean revealed = false;

    public MultipleChoiceQuizView(
            Context context,
            int quizIndex,
            int width,
            int height) {
        super(context, quizIndex);

        this.context = context;

        this.hideCheckbox = this.context
                .getResources()
                .getBoolean(
                        R.bool
                                .hide_checkbox_custom_multiple_choice);

        answerView = (TextView) QuizViewHelper.getAnswerView(
                context, TAG, width, height);
        this.addView(answerView);

        this.setOnClickListener(this);
        this.setBackgroundResource(QuizViewHelper.getBackground());
    }

    /**
     * Joins the checked choices with commas: choices A, B, C with answers true, false, true give
     * "A, C".
     */
    private String getAnswerString() {
        String str = "";
        for (int i = 0; i < choiceCount; i++) {
            if (answers[i]) {
                if (!"".equals(str)) {
                    str += ", ";
                }
                str += choices[i];
            }
        }
        return str;
    }

    public void clearAnswer() {
        super.clearAnswer();
        // A fresh array of the same length, so every choice is unchecked.
        answers = new boolean[choiceCount];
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

    @Override
    public String getAnswer() {
        return QuizAnswers.serialize(answers);
    }

    @Override
    public boolean hasCorrectAnswer() {
        return hasScorable();
    }

    @Override
    public boolean hasAnswered() {
        // Counts as answered when the serialized choices are non-empty.
        return !TextUtils.isEmpty(getAnswer());
    }

    @Override
    public void hideInputDialog() {
        super.hideInputDialog();

        // Compared before answerView is updated, so this shows whether the new choices differ from
        // the text shown before.
        boolean answerChanged =
                !getAnswerString()
                        .equals(answerView.getText().toString());

        // An empty selection removes the stored answer instead of saving an empty one.
        if (TextUtils.isEmpty(QuizAnswers.serialize(answers))) {
            super.deleteDBAnswer();
        } else {
            super.updateDBAnswer(QuizAnswers.serialize(answers));
        }

        answerView.setText(getAnswerString());

        if (isCheckable()) {
            EventBus.post(new QuizState.Cleared());
        }

        if (answerChanged) {
            EventBus.post(new QuizState.AnswerChange(this));
        }
    }

    @Override
    public boolean isCheckable() {
        // Under MARK_ONLY_ANSWERED the shown answer text must be non-empty; otherwise the quiz is
        // checkable when scorable, or always when the base reports nothing scorable.
        if (QuizViewHelper.MARK_ONLY_ANSWERED) {
            boolean hasAnswer =
                    !TextUtils.isEmpty(answerView.getText());

            if (hasScorable()) {
                return isScorable() && hasAnswer;
            } else {
                return hasAnswer;
            }
        } else {
            return hasScorable() ? isScorable() : true;
        }
    }

    @Override
    public boolean isCorrect() {
        // Every choice must match, so a missing correct choice and an extra checked one both fail.
        for (int i = 0; i < choiceCount; i++) {
            if (correctAnswers[i] != answers[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isInRect(RectF dragRect) {
        // True only when the whole view lies inside dragRect.
        boolean result =
                dragRect.contains(
                        getX(), getY(),
                        getX() + getWidth(),
                        getY() + getHeight());

        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag holds the choice index set in populateChoices.
        int index = (Integer) buttonView.getTag();
        answers[index] = isChecked;

        if (singleAnswer) {
            // Checking a box in single-answer mode starts a new array holding only this choice and
            // closes the dialog; unchecking just records the change.
            if (isChecked) {
                answers = new boolean[choiceCount];
                answers[index] = isChecked;
                hideInputDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // After reveal, a tap fills in the correct answer instead of opening the dialog.
        if (revealed) {
            onRevealCorrectAnswer(true);

        } else {
            showInputDialog();
        }
    }

    @Override
    public void onRevealAnswer() {
        if (!hasScorable() || isScorable()) {
            clearCheckState();

            // A wrong answer is marked by selecting the view and showing the reveal icon;
            // onRevealCorrectAnswer acts only while the view stays selected.
            if (!isCorrect()) {
                setSelected(true);
                getCheckView()
                        .setImageResource(
                                R.drawable.viewer_quiz_reveal);
            }
        }

        revealed = true;
    }

    @Override
    public void onUnrevealAnswer() {
        setSelected(false);

        // The reveal icon is cleared unless the quiz has been checked, in which case the image is
        // left as it is.
        if (!isChecked()) {
            getCheckView()
                    .setImageResource(
                            R.drawable.transparent);
        }

        revealed = false;
    }

    @Override
    public void onRevealCorrectAnswer(boolean notify) {
        // Only a wrong answer that onRevealAnswer marked is replaced.
        if (isSelected()) {
            setSelected(false);
            // copy, so later edits do not change the correct answers
            answers = correctAnswers.clone();
            answerView.setText(getAnswerString());
            super.updateDBAnswer(QuizAnswers.serialize(answers));
            getCheckView()
                    .setImageResource(
                            R.drawable.transparent);

            if (notify) {
                EventBus.post(new QuizState.QuizAnswerReveal());
            }
        }
    }

    @Override
    public void setLayoutMode(int mode, int textSize, int padding) {
        // Mode 1 applies the given text size, converted through getSpTextSize, and lets the check
        // view grow to twice the usual marker size.
        if (1 == mode) {
            answerView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    QuizViewHelper.getSpTextSize(
                            this.getContext(), textSize));
            getCheckView()
                    .setMaxWidth(
                            QuizViewHelper.MAX_MARKER_SIZE * 2);
            getCheckView()
                    .setMaxHeight(
                            QuizViewHelper.MAX_MARKER_SIZE * 2);
        }
    }

    @Override
    public void setQuizData(LObject data, QuizRect.PageTransform pt) {
        super.setQuizData(data, pt);

        try {
            // The number of custom entries sets the length of all three arrays; with no entries
            // they stay null and choiceCount stays 0.
            ArrayList<LObject> list =
                    getQuizData().getChildArray("custom");
            if (list != null && list.size() > 0) {
                choiceCount = list.size();
                answers = new boolean[choiceCount];
                correctAnswers = new boolean[choiceCount];
                choices = new String[choiceCount];
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        setCorrectAnswer();
    }

    @Override
    public void setCorrectAnswer() {
        try {
            int correctCount = 0;
            ArrayList<LObject> list =
                    getQuizData().getChildArray("custom");
            if (list != null && list.size() > 0) {
                correctCount = 0;
                for (int i = 0; i < list.size(); i++) {
                    // Only an answer value of "Y" counts as correct. Example: entries Y, N, Y give
                    // correctCount 2, so singleAnswer is false.
                    correctAnswers[i] =
                            !"Y".equals(list.get(i).getValue("answer")) ?
                                    false : true;

                    choices[i] = list.get(i).value;

                    if (correctAnswers[i]) {
                        correctCount++;
                    }
                }
            }

            singleAnswer = (1 == correctCount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStoredAnswer(String answer) {
        // The text lists 1-based choice numbers, so "1,3" checks the first and third choices.
        // Numbers past the end are skipped, and a non-number stops the parsing there while keeping
        // the choices already set.
        String[] answerNos = answer.split(",");

        try {
            for (String answerNo : answerNos) {
                if (answerNo != null && !answerNo.equals("")) {
                    int no = Integer.parseInt(answerNo);
                    if (answers.length > (no - 1)) {
                        answers[no - 1] = true;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        answerView.setText(getAnswerString());
    }

    @Override
    public void showInputDialog() {
        // INFO customized multiple choice dialog.
        View cusQuizView =
                LayoutInflater.from(context).inflate(
                        R.layout
                                .viewer_infl_quiz_popup_custom, null);

        LinearLayout options = cusQuizView
                .findViewById(
                        R.id.option_wrapper);

        cusQuizView.setTag(getQuizIndex());

        // For one package name the close button is hidden, which leaves a touch on the wrapper as
        // the way to close the dialog.
        if (getContext().getPackageName().contains("oxford.learners.bookshelf")) {
            cusQuizView.findViewById(R.id.dialog_close).setVisibility(View.GONE);
        } else {
            cusQuizView.findViewById(R.id.dialog_close)
                    .setOnClickListener(
                            v -> hideInputDialog()
                    );
        }
        // Any touch on the wrapper closes the dialog; returning false leaves the event unconsumed.
        cusQuizView.findViewById(R.id.dialog_wrapper)
                .setOnTouchListener((v, event) -> {
                    hideInputDialog();
                    return false;
                });

        populateChoices(options);

        // The check mark is cleared while the dialog is open.
        super.getCheckView()
                .setImageResource(
                        R.drawable.transparent);
        super.showInputDialog(cusQuizView);
    }

    private void populateChoices(LinearLayout options) {
        LayoutInflater inflater = LayoutInflater.from(context);

        for (int i = 0; i < choiceCount; i++) {
            CheckBox checkBox = (CheckBox) inflater.inflate(
                    R.layout
                            .viewer_infl_quiz_custom_choice_item,
                    options, false);

            // The index tag lets onCheckedChanged find the choice.
            checkBox.setTag(i);
            checkBox.setText(this.choices[i]);
            checkBox.setOnCheckedChangeListener(this);
            // Restores the current selection. The listener is already attached, so each box
            // restored as checked also goes through onCheckedChanged.
            checkBox.setChecked(answers[i]);

            // With hideCheckbox set, the box image is transparent and only the text shows.
            if (this.hideCheckbox) {
                checkBox.setButtonDrawable(
                        R.drawable.transparent);
            }

            options.addView(checkBox);
        }
    }
}
