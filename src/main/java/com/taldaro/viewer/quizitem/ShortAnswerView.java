/*
 * Shows a short-answer cell whose typed text is graded against the "Answer" value of its quiz
 * data. That value is split into parts by ":" and each part into options by ";", with "%3A" and
 * "%3B" restored only after splitting so they can appear inside an option. The user's text, one
 * part per line, lives in the TextView and as trimmed parts in storedAnswers, which isCorrect
 * compares part by part. Popup text flows through onAnswerChanged into updateAnswer and out as
 * QuizState events; after a reveal, tapping a wrong answer replaces it with the correct one.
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
import com.taldaro.viewer.layer.QuizRect;
import com.taldaro.viewer.quiz.util.QuizAnswers;
import com.taldaro.viewer.quiz.util.QuizPopup;
import com.taldaro.viewer.quiz.util.QuizViewHelper;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public class ShortAnswerView extends QuizView implements View.OnClickListener, QuizView.InputDialogListener {
    public static final String TAG = "saq";

    /**
     * Separates the parts of an answer in the answer text
     */
    public static final String ANSWER_DIVIDER = "\n";

    /**
     * Escaped form of ANSWER_SPLITER in the answer data
     */
    private static final String ESCAPED_COLON = "%3A";

    /**
     * The parts of the correct answer are divided by ANSWER_SPLITER
     */
    public static final String ANSWER_SPLITER = ":";

    /**
     * Escaped form of OPTION_DIVIDER in the answer data
     */
    private static final String ESCAPED_SEMICOLON = "%3B";

    /**
     * Each part of the correct answer is divided further into alternative options by OPTION_DIVIDER
     */
    public static final String OPTION_DIVIDER = ";";

    private Context context;

    private TextView answerView;

    /**
     * Every option of every part, flattened; its size equals the group count only when no part has
     * alternatives.
     */
    private ArrayList<String> correctAnswers;
    /**
     * One entry per part, options still joined by ";"; its size is the number of lines a correct
     * answer needs.
     */
    private ArrayList<String> correctAnswerGroups;

    // The parts of the answer the user gave
    private ArrayList<String> storedAnswers;

    private boolean isRevealed = false;

    public ShortAnswerView(Context context, int cellHeight, int width, int height) {
        super(context, cellHeight);

        answerView = (TextView) QuizViewHelper.getAnswerView(context, TAG, width, height);

        this.context = context;

        correctAnswers = new ArrayList<>();
        correctAnswerGroups = new ArrayList<>();
        storedAnswers = new ArrayList<>();

        addView(answerView);

        setOnClickListener(this);

        setBackgroundResource(QuizViewHelper.getBackground());
    }

    @Override
    public void setQuizData(LObject quizObj, QuizRect.PageTransform transform) {
        super.setQuizData(quizObj, transform);
        // Runs after the superclass has stored the data, since setCorrectAnswer reads "Answer"
        // through getQuizData.
        setCorrectAnswer();
    }

    private boolean isChanged(String newAnswer) {
        String oldAnswer = getAnswer();
        // A null text or the text already shown is not a change, so repeated popup callbacks post
        // nothing.
        return newAnswer != null && !newAnswer.equals(oldAnswer);
    }

    private String getCorrectAnswer() {
        if (correctAnswerGroups == null || correctAnswers == null) {
            return "";
        }
        // Every part has a single option: put the parts on separate lines
        if (correctAnswerGroups.size() == correctAnswers.size()) {
            return TextUtils.join(ANSWER_DIVIDER, correctAnswers);
        }
        // Some part has alternative options: use the first option of each part
        ArrayList<String> firstOptions = new ArrayList<>();
        // Example: for "a;b:c", correctAnswers holds a, b, c and correctAnswerGroups holds "a;b"
        // and "c", so the sizes differ and this loop gives "a\nc"; for "a:c" both lists hold a and
        // c and the join above gives the same "a\nc".
        for (int i = 0; i < correctAnswerGroups.size(); i++) {
            firstOptions.add(getOptions(i).get(0));
        }
        return TextUtils.join(ANSWER_DIVIDER, firstOptions);
    }

    private ArrayList<String> getOptions(int part) {
        ArrayList<String> options = new ArrayList<>();
        // Re-splits the raw "Answer" value on every call; part must be below the number of parts,
        // and options are unescaped as in setCorrectAnswer.
        String[] parts = getQuizData().getValue("Answer").split(ANSWER_SPLITER);
        for (String option : parts[part].split(OPTION_DIVIDER)) {
            options.add(applyRect(option));
        }
        return options;
    }

    @Override
    public String getAnswer() {
        if (answerView != null && answerView.getText() != null) {
            return answerView.getText().toString();
        }

        return null;
    }

    @Override
    public boolean hasAnswered() {
        return !TextUtils.isEmpty(getAnswer());
    }

    @Override
    public boolean hasCorrectAnswer() {
        // Any non-null "Answer", even an empty one, yields at least one group, so this is false
        // only when no value was found.
        return correctAnswerGroups != null && correctAnswerGroups.size() > 0;
    }

    @Override
    public boolean isCheckable() {
        // With MARK_ONLY_ANSWERED an empty cell is never checkable, and a present scorable flag
        // must also be on; otherwise only a present flag that is off blocks checking.
        if (QuizViewHelper.MARK_ONLY_ANSWERED) {
            boolean hasAnswer = !TextUtils.isEmpty(answerView.getText());

            if (hasScorable()) {
                return isScorable() && hasAnswer;
            } else {
                return hasAnswer;
            }
        } else {
            return !hasScorable() || isScorable();
        }
    }

    @Override
    public boolean isCorrect() {
        // every part of the answer must match one of the correct options of its own part
        if (storedAnswers != null && storedAnswers.size() == correctAnswerGroups.size()) {
            for (int i = 0; i < storedAnswers.size(); i++) {
                // Example: with "a;b:c", the lines "B" and "c" match, since each is compared
                // case-insensitively with its own part's options; a single line "a" fails because
                // the part counts differ.
                if (!containsIgnoreCase(getOptions(i), storedAnswers.get(i))) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean isInRect(RectF rect) {
        return rect.contains(getX(), getY(), getX() + getWidth(), getY() + getHeight());
    }

    @Override
    public void onClick(View view) {
        if (isRevealed) {
            // onRevealCorrectAnswer acts only on a view that onRevealAnswer selected as wrong.
            onRevealCorrectAnswer(true);
        } else {
            if (view.getId() == R.id.quiz_input) {
                hideInputDialog();
            } else {
                showInputDialog();
            }
        }
    }

    @Override
    public void onRevealAnswer() {
        // Only an unflagged or scorable cell is marked; a wrong answer gets selected and shows the
        // reveal icon, and that selection is what lets a later click fill in the correct answer.
        if (!hasScorable() || isScorable()) {
            this.clearCheckState();
            if (!isCorrect()) {
                this.setSelected(true);
                getCheckView().setImageResource(R.drawable.viewer_quiz_reveal);
            }
        }
        isRevealed = true;
    }

    @Override
    public void onUnrevealAnswer() {
        this.setSelected(false);
        if (!this.isChecked()) {
            getCheckView().setImageResource(R.drawable.transparent);
        }
        isRevealed = false;
    }

    @Override
    public void onRevealCorrectAnswer(boolean logEvent) {
        if (isSelected()) {
            // Deselecting first makes the fill-in happen once; the correct answer goes through
            // updateAnswer, so it is stored like a typed one.
            this.setSelected(false);
            updateAnswer(getCorrectAnswer());
            if (logEvent) {
                EventBus.post(new QuizState.QuizAnswerReveal());
            }
        }
    }

    @Override
    public void setCorrectAnswer() {
        final String XML_DIVIDER = ANSWER_SPLITER;  // the separator in XML

        String correctAns = getQuizData().getValue("Answer");
        if (correctAns == null) return;

        // Splitting on the raw ":" before unescaping keeps an escaped colon inside its option.
        String[] incorrectArr = correctAns.split(XML_DIVIDER);

        for (String str : incorrectArr) {
            String[] options = str.split(OPTION_DIVIDER);
            for (String option : options) {
                // alternative correct answers. Store separately.
                correctAnswers.add(applyRect(option));
            }

            // Always push, even though the answer is empty, which indicates there are
            // corresponding answer in XML.
            correctAnswerGroups.add(applyRect(str));
        }
    }

    @Override
    public void setStoredAnswer(String answer) {
        // Appends rather than replaces, which is why updateAnswer makes a fresh list first; answer
        // must not be null. split drops trailing empty lines and each part is trimmed, so "a \n
        // b\n" gives a and b.
        for (String ans : answer.split(ANSWER_DIVIDER)) {
            storedAnswers.add(ans.trim());
        }

        answerView.setText(answer);
    }

    @Override
    public void showInputDialog() {
        String answer = QuizAnswers.serialize(storedAnswers);

        QuizPopup.show(context, answer, getY() + getHeight(), new QuizPopup.AnswerListener() {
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

    @Override
    public void setLayoutMode(int layoutMode, int w, int h) {
        if (1 == layoutMode) {
            answerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, QuizViewHelper.getSpTextSize(getContext(), h));
            // In mode 1 the check marker may grow to twice MAX_MARKER_SIZE.
            getCheckView().setMaxWidth(QuizViewHelper.MAX_MARKER_SIZE * 2);
            getCheckView().setMaxHeight(QuizViewHelper.MAX_MARKER_SIZE * 2);
        }
    }

    private void onAnswerChanged(String userAnswer) {
        if (isChanged(userAnswer)) {
            updateAnswer(userAnswer);
            // For a checkable cell a Cleared event goes out before AnswerChange.
            if (isCheckable()) {
                EventBus.post(new QuizState.Cleared());
            }
            EventBus.post(new QuizState.AnswerChange(this));
        }
    }

    @Override
    public void updateAnswer(String answer) {
        super.updateAnswer(answer);
        storedAnswers = new ArrayList<>();
        setStoredAnswer(answer);
    }


    @Override
    public void clearAnswer() {
        super.clearAnswer();
        storedAnswers.clear();
        storedAnswers = new ArrayList<>();
        answerView.setText("");
    }

    @Override
    public void disableInsert() {
        this.setEnabled(false);
    }

    @Override
    public void enableInsert() {
        this.setEnabled(true);
    }

    private static String applyRect(String s) {
        // replaceAll takes regexes, but neither escaped form has special characters, so both are
        // matched literally.
        String replaced = s.replaceAll(ESCAPED_COLON, ANSWER_SPLITER)
                           .replaceAll(ESCAPED_SEMICOLON, OPTION_DIVIDER);

        return replaced;
    }

    private static boolean containsIgnoreCase(ArrayList<String> list, String other) {
        boolean contains = false;

        if (list != null) {
            for (String item : list) {
                if (item.equalsIgnoreCase(other)) {
                    contains = true;
                }
            }
        }

        return contains;
    }
}
