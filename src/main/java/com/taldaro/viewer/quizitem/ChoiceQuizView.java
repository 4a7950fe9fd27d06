/*
 * A multiple-choice quiz view. The quiz XML gives the number of choices, a choice type used to
 * draw the buttons and format the answer text, and a comma-separated list of 1-based correct
 * choice numbers. Tapping the view opens a popup of toggle buttons, and each toggle writes into
 * the choices array. Closing the popup through hideInputDialog stores the serialized selection,
 * refreshes the shown text and posts bus events. setQuizData sizes choices and correctChoices to
 * the same length, so setStoredAnswer and the toggles depend on it having run. Reveal calls first
 * mark a wrong answer, and a later tap or a group reveal copies the correct answer into the
 * selection.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taldaro.device.ScreenUtils;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.data.ContentImages;
import com.taldaro.viewer.layer.QuizRect;
import com.taldaro.viewer.quiz.util.QuizAnswers;
import com.taldaro.viewer.quiz.util.QuizViewHelper;
import com.taldaro.ui.ButtonDrawables;

import lib.xmlparser.LObject;

public class ChoiceQuizView extends QuizView
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, QuizView.InputDialogListener {

    public final static String TAG = "mcq";
    public static final String ATTR_CHOICE_LEN = "ChoiceNum";
    public static final String ATTR_CHOICE_TYPE = "ChoiceType";

    /**
     * Upper bound in pixels for a choice button's side. For example, at a density of 3, 65dp is
     * 195 px, which is capped to 150.
     */
    private final static int MAX_BUTTON_SIZE = 150;
    private Context context;
    private int choiceCount;
    private String choiceType;
    /**
     * The current selection, with one flag per choice; index 0 is choice 1. clearAnswer, a
     * single-choice toggle and a reveal replace the whole array instead of editing it.
     */
    private boolean[] choices;
    /**
     * Flags set by setCorrectAnswer from the 1-based Answer numbers; each position is compared
     * with choices in isCorrect.
     */
    private boolean[] correctChoices;
    private TextView answerText;
    /**
     * Set by onRevealAnswer and cleared by onUnrevealAnswer. While it is true, a tap reveals the
     * correct answer instead of opening the dialog.
     */
    private boolean revealed = false;
    /**
     * True when exactly one Answer entry is listed, or when there is no Answer attribute and
     * Scorable is present but not "true". In this mode the popup has no input button, and checking
     * a choice closes it at once.
     */
    private boolean singleCorrect = false;

    public ChoiceQuizView(Context context, int pageNumber, int unitWidth, int unitHeight) {
        super(context, pageNumber);

        this.context = context;

        // Text view that shows the decorated selection, such as the formatted list of chosen
        // choices.
        answerText = (TextView) QuizViewHelper.getAnswerView(context, TAG, unitWidth, unitHeight);
        addView(answerText);
        setOnClickListener(this);
        setBackgroundResource(QuizViewHelper.getBackground());
    }

    @SuppressLint("InflateParams")
    private void addInputButton(LinearLayout layout) {
        Button inputButton = (Button) LayoutInflater.from(context)
                .inflate(R.layout.viewer_infl_answer_input, layout, false);
        inputButton.setOnClickListener(v -> hideInputDialog());

        layout.addView(inputButton);
    }

    @Override
    public void clearAnswer() {
        super.clearAnswer();
        // The base call has already deleted the stored answer and cleared the mark; this resets
        // every choice to false with the same length.
        choices = new boolean[choiceCount];
        answerText.setText("");
    }

    @Override
    public void disableInsert() {
        setEnabled(false);
    }

    @Override
    public void enableInsert() {
        setEnabled(true);
    }

    @Override
    public String getAnswer() {
        return QuizAnswers.serialize(choices);
    }

    @Override
    public boolean hasAnswered() {
        // An empty serialization counts as unanswered.
        return !TextUtils.isEmpty(getAnswer());
    }

    @Override
    public boolean hasCorrectAnswer() {
        // True only when a non-empty Scorable attribute exists; RevealGroupButton uses this to
        // choose which quizzes to reveal.
        return hasScorable();
    }

    @Override
    public void hideInputDialog() {
        // The base call removes the popup found by the quiz index tag and clears the activated
        // state.
        super.hideInputDialog();

        String decorated = QuizAnswers.decorate(choiceType, choices);
        // changed is taken before the text is replaced, so AnswerChange is posted only when the
        // shown answer differs.
        boolean changed = !decorated.equals(answerText.getText().toString());
        // A selection with at least one choice is written to the store; an empty selection deletes
        // the stored row, so no empty record is kept. Both paths reset checked.
        if (QuizViewHelper.hasSelected(choices)) {
            super.updateDBAnswer(QuizAnswers.serialize(choices));
        } else {
            super.deleteDBAnswer();
        }

        answerText.setText(decorated);
        // Cleared is posted whenever the quiz is checkable after the text update, whether or not
        // the answer changed.
        if (isCheckable()) {
            EventBus.post(new QuizState.Cleared());
        }
        if (changed) {
            EventBus.post(new QuizState.AnswerChange(this));
        }

    }

    @Override
    public boolean isCheckable() {
        // When MARK_ONLY_ANSWERED is set, a non-empty answer text is required, and a quiz with a
        // Scorable attribute also needs it to be "true". For example, Scorable="false" with an
        // answer gives false, and no attribute with an answer gives true. Without the flag, a quiz
        // with no attribute is always checkable.
        if (QuizViewHelper.MARK_ONLY_ANSWERED) {
            boolean answered = !TextUtils.isEmpty(answerText.getText());
            return hasScorable() ? isScorable() && answered : answered;
        }
        return hasScorable() ? isScorable() : true;
    }

    @Override
    public boolean isCorrect() {
        // Every position must match. With correct {F,T,F} and chosen {F,T,T}, the check fails at
        // index 2, because an extra pick counts as wrong. With choiceCount 0 the result is true.
        for (int i = 0; i < choiceCount; i++) {
            if (correctChoices[i] != choices[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isInRect(RectF hitRect) {
        // True only when the whole view, measured in parent coordinates from getX and getY, lies
        // inside hitRect; a partial overlap does not count.
        return hitRect.contains(getX(), getY(), getX() + getWidth(), getY() + getHeight());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the 0-based index boxed in addChoiceButtons.
        int where = (Integer) buttonView.getTag();
        choices[where] = isChecked;
        // In single-choice mode, checking a choice rebuilds the array so only that index is set,
        // then commits and closes. Unchecking only clears the flag and leaves the popup open.
        if (singleCorrect && isChecked) {
            choices = new boolean[choiceCount];
            choices[where] = isChecked;
            hideInputDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (revealed) {
            onRevealCorrectAnswer(true);
        } else {
            showInputDialog();
        }
    }

    @Override
    public void onRevealAnswer() {
        // Only a quiz with no Scorable attribute, or with Scorable "true", loses its mark and
        // stored checked flag. A wrong one becomes selected and shows the reveal icon. The
        // selected state is what onRevealCorrectAnswer requires later. revealed is set in every
        // case.
        if (!hasScorable() || isScorable()) {
            clearCheckState();
            if (!isCorrect()) {
                setSelected(true);
                getCheckView().setImageResource(R.drawable.viewer_quiz_reveal);
            }
        }
        revealed = true;
    }

    @Override
    public void onRevealCorrectAnswer(boolean fromTap) {
        // Acts only on a selected view, the state onRevealAnswer gives a wrong answer; other
        // quizzes keep their answer.
        if (isSelected()) {
            setSelected(false);
            // Copy so that later edits of the answer do not change the correct answer.
            choices = correctChoices != null ? correctChoices.clone() : null;
            answerText.setText(QuizAnswers.decorate(choiceType, choices));
            // Storing the correct answer also resets checked through updateDBAnswer.
            updateDBAnswer(QuizAnswers.serialize(choices));
            getCheckView().setImageResource(R.drawable.transparent);
            // QuizAnswerReveal is posted only for taps. A group reveal posts none per quiz and
            // hides its own button instead.
            if (fromTap) {
                EventBus.post(new QuizState.QuizAnswerReveal());
            }
        }
    }

    @Override
    public void onUnrevealAnswer() {
        setSelected(false);
        // A mark from an earlier check stays visible; otherwise the reveal icon is removed.
        if (!isChecked()) {
            getCheckView().setImageResource(R.drawable.transparent);
        }
        revealed = false;
    }

    @Override
    public void setCorrectAnswer() {
        try {
            // For example, an Answer of "1, 3" sets indexes 0 and 2. Numbers below 1 or beyond
            // choiceCount are skipped.
            String[] answers = getQuizData().getValue(ATTR_ANSWER).split(",");
            for (String answer : answers) {
                int index = Integer.parseInt(answer.trim()) - 1;
                if (correctChoices != null && correctChoices.length > index &&
                    index >= 0) {
                    correctChoices[index] = true;
                }
            }
            // Counts listed entries, not valid ones: "2" is single, while "2,2" is not. A
            // non-numeric entry ends parsing through the catch before this line, so singleCorrect
            // keeps its earlier value.
            singleCorrect = answers != null && answers.length == 1;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLayoutMode(int pageView, int unitWidth, int unitHeight) {
        // Only page view mode 1 rescales the answer text and caps the check marker at twice
        // MAX_MARKER_SIZE.
        if (1 == pageView) {
            float textSize = QuizViewHelper.getSpTextSize(getContext(), unitHeight);
            answerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            getCheckView().setMaxWidth(QuizViewHelper.MAX_MARKER_SIZE * 2);
            getCheckView().setMaxHeight(QuizViewHelper.MAX_MARKER_SIZE * 2);
        }
    }

    @Override
    public void setQuizData(LObject xml, QuizRect.PageTransform pageTransform) {
        super.setQuizData(xml, pageTransform);
        try {
            String countStr = getQuizData().getValue(ATTR_CHOICE_LEN);
            choiceType = getQuizData().getValue(ATTR_CHOICE_TYPE);
            // A missing or empty ChoiceNum gives 0 choices. An unparsable one is caught after
            // choiceType is read, leaving choiceCount and both arrays as they were, which is null
            // on a first call.
            choiceCount = (countStr == null || countStr.equals(""))
                    ? 0
                    : Integer.parseInt(countStr);

            choices = new boolean[choiceCount];
            correctChoices = new boolean[choiceCount];
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // With an Answer attribute the correct flags are parsed; without one, singleCorrect comes
        // from Scorable alone.
        if (!TextUtils.isEmpty(getQuizData().getValue(ATTR_ANSWER))) {
            setCorrectAnswer();
        } else {
            singleCorrect = hasScorable() && !isScorable();
        }
    }

    @Override
    public void setStoredAnswer(String answer) {
        // Reads comma-separated 1-based numbers; for example, "2,4" sets choices[1] and
        // choices[3]. Empty pieces are skipped. Flags set before a non-numeric piece stay set.
        // Nothing is written to the store here.
        String[] idx = answer.split(",");
        try {
            for (String choice : idx) {
                if (choice != null && !choice.equals("")) {
                    choices[Integer.parseInt(choice) - 1] = true;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        answerText.setText(QuizAnswers.decorate(choiceType, choices));
    }

    /**
     * shows MCQ input pop-up dialog
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    @Override
    public void showInputDialog() {
        View popUpView = LayoutInflater.from(context)
                .inflate(R.layout.viewer_infl_quiz_popup_choice, null);

        LinearLayout dialogHandle =
                popUpView.findViewById(R.id.dialog_handle);
        // The tag equal to the quiz index is how the base hideInputDialog finds this popup in the
        // layer again.
        popUpView.setTag(getQuizIndex());
        // A touch on the wrapper closes the popup and commits the selection. Returning false
        // leaves the event unconsumed.
        popUpView.findViewById(R.id.dialog_wrapper).setOnTouchListener((v, event) -> {
            hideInputDialog();
            return false;
        });

        addChoiceButtons(dialogHandle);
        if (!singleCorrect) {
            addInputButton(dialogHandle);
        }

        // hide the check mark while the dialog is open.
        getCheckView().setImageResource(R.drawable.transparent);
        super.showInputDialog(popUpView);
    }

    private void addChoiceButtons(LinearLayout dialogHandle) {
        // Square buttons 65dp wide but at most MAX_BUTTON_SIZE px, with 5 px margins on each side.
        int buttonWidth = Math.min(ScreenUtils.dpToPx(context, 65), MAX_BUTTON_SIZE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
        lp.setMargins(5, 5, 5, 5);

        for (int i = 0; i < choiceCount; i++) {
            StateListDrawable drawable;
            ToggleButton choiceButton;

            // Each button's state drawable comes from the answer image directory, the choice type
            // and the 0-based index.
            drawable = ButtonDrawables.createQuizButton(context,
                                                        ContentImages.ANSWER_IMAGE_DIR,
                                                        choiceType,
                                                        i);
            choiceButton = new ToggleButton(context);
            choiceButton.setTag(Integer.valueOf(i));
            // All texts are nulled, so only the drawable shows in both states.
            choiceButton.setText(null);
            choiceButton.setTextOff(null);
            choiceButton.setTextOn(null);
            choiceButton.setBackgroundDrawable(drawable);
            // The listener is attached before setChecked, so restoring a preselected choice also
            // runs onCheckedChanged for it.
            choiceButton.setOnCheckedChangeListener(this);
            if (choices[i]) {
                choiceButton.setChecked(true);
            }
            dialogHandle.addView(choiceButton, lp);
        }
    }

}
