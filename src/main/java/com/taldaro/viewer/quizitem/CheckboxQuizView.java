/*
 * A quiz item made of mark views in a chosen style, built from parsed quiz data and added to the
 * parent container next to a hidden reveal view. Each user change runs onCheckedChanged, which
 * keeps single-select exclusive, stores or deletes the serialized answer and posts quiz events.
 * Stored answers are restored through setCheckedSilently, so a restore neither saves again nor
 * posts events. Reveal mode detaches listeners and disables the options, showing the reveal view
 * when the answer is wrong; onRevealCorrectAnswer fills in the expected marks and onUnrevealAnswer
 * restores interaction. Options stay null until setQuizData has run.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.layer.QuizRect;
import com.taldaro.viewer.quiz.util.QuizAnswers;
import com.taldaro.viewer.quiz.util.QuizViewHelper;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public class CheckboxQuizView extends QuizView implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "cbq";
    public static final String RECT = "CheckRect";
    //style
    private int style = 100;
    private Context context;
    private View revealView;
    private ViewGroup container;
    //options
    private int optionCount = 0;
    private QuizMarkView[] options;
    /**
     * Defaults to true, but setQuizData replaces it with false unless the data says exactly
     * "true".
     */
    private boolean multiSelect = true;
    //expand reveal
    private boolean revealed = false;

    public CheckboxQuizView(Context context, ViewGroup parent, int pageNumber) {
        super(context, pageNumber);

        this.context = context;
        container = parent;
        // The reveal view is added to the parent container rather than to this view, next to the
        // options.
        revealView = QuizViewHelper.getRevealView(context, this);
        revealView.setVisibility(View.GONE);
        revealView.setSaveEnabled(false);
        container.addView(revealView);
    }

    /**
     * Applies one stored token of the form index, colon, flag. For example, "2:true" checks every
     * option whose getIndex() is 2. Tokens without a colon are ignored, a non-numeric index prints
     * a trace, and any flag other than "true" (case ignored) unchecks.
     */
    private void setOptionAnswer(final String answer) {
        if (answer != null) {
            final String[] tokens = answer.split(":");
            if (tokens != null && tokens.length > 1) {
                try {
                    int index = Integer.parseInt(tokens[0]);
                    boolean checked = Boolean.parseBoolean(tokens[1]);

                    for (int i = 0; i < optionCount; ++i) {
                        if (index == options[i].getIndex()) {
                            setCheckedSilently(options[i], checked);
                        }
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void clearAnswer() {
        // Listeners stay attached, so each option that was checked fires onCheckedChanged, which
        // deletes the stored answer once no option remains checked.
        super.clearAnswer();

        if (options != null) {
            for (QuizMarkView v : options) {
                v.setChecked(false);
            }
        }
    }

    @Override
    public void disableInsert() {

        // With null or empty options (setQuizData not yet run, or no option children) there is
        // nothing to toggle.
        if (options == null || options.length == 0) {
            return;
        }

        for (QuizMarkView option : options) {
            option.setEnabled(false);
        }

    }

    @Override
    public void enableInsert() {

        if (options == null || options.length == 0) {
            return;
        }

        for (QuizMarkView option : options) {
            option.setEnabled(true);
        }
    }

    @Override
    public String getAnswer() {
        return QuizAnswers.serialize(options);
    }

    @Override
    public boolean hasAnswered() {
        boolean answered = false;
        if (options != null && options.length > 0) {
            for (QuizMarkView option : options) {
                if (option.isChecked()) {
                    answered = true;
                    break;
                }
            }
        }

        return answered;
    }

    @Override
    public boolean hasCorrectAnswer() {
        return hasScorable();
    }

    @Override
    public boolean isCheckable() {
        boolean selected = false;
        if (options != null) {
            for (QuizMarkView option : options) {
                if (option.isChecked()) {
                    selected = true;
                    break;
                }
            }
        }

        // With MARK_ONLY_ANSWERED, something must be checked, and if the item has a scorable
        // setting it must also be scorable. Otherwise selection is ignored: the result is true
        // when scorability does not apply or the item is scorable.
        if (QuizViewHelper.MARK_ONLY_ANSWERED) {
            boolean checkable;
            if (hasScorable()) {
                checkable = (isScorable() && selected);
            } else {
                checkable = selected;
            }
            return checkable;

        } else {
            return !hasScorable() || isScorable();
        }
    }

    @Override
    public boolean isCorrect() {

        // An item with no options counts as correct. Otherwise every option must report correct,
        // so one wrong mark fails the whole item.
        if (options != null) {
            for (QuizMarkView option : options) {
                if (!option.isCorrect()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean isInRect(RectF rect) {

        // Each option's box, from its X/Y to X/Y plus its size, must lie fully inside rect. With
        // no options the result is true.
        if (options != null) {
            for (CheckBox option : options) {
                if (!rect.contains(option.getX(), option.getY(),
                        option.getX() + option.getWidth(),
                        option.getY() + option.getHeight())) {
                    return false;
                }
            }
        }

        return true;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // hasSelected is checked after the change, so unchecking the last option falls through to
        // deleting the stored answer. In single-select mode a new check clears the other options
        // before the answer is serialized.
        if (QuizViewHelper.hasSelected(options)) {
            if (isChecked && !multiSelect) {
                QuizViewHelper.uncheckMultiSelected(((QuizMarkView) buttonView).getIndex(), options);
            }
            updateDBAnswer(QuizAnswers.serialize(options));
        } else {
            deleteDBAnswer();
        }

        // The check indicator is reset to a transparent image on every change. Cleared is posted
        // only when the new state is checkable; AnswerChange is always posted.
        getCheckView().setImageResource(R.drawable.transparent);
        if (isCheckable()) {
            EventBus.post(new QuizState.Cleared());
        }

        EventBus.post(new QuizState.AnswerChange(this));
    }

    /**
     * Items that count for scoring (no scorable setting, or scorable) show the reveal view when
     * wrong, and a click on it then calls onRevealCorrectAnswer(true). All options lose their
     * listener and are disabled in every case.
     */
    public void onRevealAnswer() {

        if (!hasScorable() || isScorable()) {

            if (!isCorrect()) {

                revealView.setVisibility(View.VISIBLE);
                revealView.setOnClickListener(v -> {
                    if (revealed) {
                        onRevealCorrectAnswer(true);
                    }
                });
            }
            clearCheckState();
        }

        if (options != null) {
            for (CheckBox option : options) {
                option.setOnCheckedChangeListener(null);
                option.setEnabled(false);
            }
        }

        // Set after the click handler is installed, so the flag is already true by the time the
        // user can tap the reveal view.
        revealed = true;
    }

    /**
     * Each option is set to its expected answer with its listener detached, so no save or event
     * fires per option; the whole result is saved once afterwards. hideResult decides whether
     * QuizAnswerReveal is posted.
     */
    public void onRevealCorrectAnswer(final boolean hideResult) {

        if (options != null) {
            for (QuizMarkView option : options) {
                option.setOnCheckedChangeListener(null);
                option.setChecked(option.getAnswer());
                option.setOnCheckedChangeListener(this);
            }

            updateDBAnswer(QuizAnswers.serialize(options));
        }

        revealView.setVisibility(View.GONE);

        if (hideResult) {
            EventBus.post(new QuizState.QuizAnswerReveal());
        }
    }

    /**
     * Reattaches this listener and enables every option again, undoing onRevealAnswer.
     */
    public void onUnrevealAnswer() {

        if (options != null) {
            for (CheckBox option : options) {
                option.setOnCheckedChangeListener(this);
                option.setEnabled(true);
            }
        }

        revealView.setVisibility(View.GONE);
        revealView.setOnClickListener(null);

        revealed = false;
    }

    @Override
    public void setCorrectAnswer() {
    }

    @Override
    public void setQuizData(LObject init, QuizRect.PageTransform transform) {
        super.setQuizData(init, transform);

        final ArrayList<LObject> options = init.getChildArray("option");
        optionCount = options == null ? 0 : options.size();
        style = parseStyle(init.getValue("Style"));
        multiSelect = "true".equals(init.getValue("MultiSelect"));

        // With zero options no array is allocated, so options keeps its earlier value, which is
        // null on a fresh view.
        if (optionCount > 0) {
            this.options = new QuizMarkView[optionCount];
        }

        for (int i = 0; i < optionCount; ++i) {
            // Each mark view gets its option data and a QuizRect mapped through the page
            // transform, listens for checks, and is added to the shared container rather than to
            // this view.
            this.options[i] = new QuizMarkView(context, style);
            this.options[i].setInfo(options.get(i), new QuizRect(options.get(i), transform));
            this.options[i].setOnCheckedChangeListener(this);
            container.addView(this.options[i]);
        }
    }

    @Override
    public void setLayoutMode(int mode, int pageWidth, int pageHeight) {
    }

    @Override
    public void setSize(int w, int h) {
        revealView.setX(getX());
        revealView.setY(getY());
        revealView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        getCheckView().setPadding(1, 1, 1, 1);
        getCheckView().setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }

    @Override
    public void setStoredAnswer(final String answer) {
        // Stored answers are comma-separated tokens. For example, "0:true,2:false" checks option 0
        // and unchecks option 2. Null or empty input changes nothing.
        if (!TextUtils.isEmpty(answer)) {
            final String[] tokens = answer.split(",");
            if (tokens != null && tokens.length > 0) {
                for (String a : tokens) {
                    setOptionAnswer(a);
                }
            }
        }
    }

    /**
     * Detaching the listener keeps the change from reaching onCheckedChanged, which would
     * otherwise save the answer again and post events during a restore.
     */
    private void setCheckedSilently(QuizMarkView option, boolean checked) {
        option.setOnCheckedChangeListener(null);
        option.setChecked(checked);
        option.setOnCheckedChangeListener(this);
    }

    // maps the style name to the mark style code used by QuizMarkView
    private int parseStyle(String style) {
        if ("check".equals(style)) {
            return 100;
        } else if ("radio".equals(style)) {
            return 101;
        } else if ("circle".equals(style)) {
            return 102;
        } else if ("underline".equals(style)) {
            return 103;
        } else if ("strike".equals(style)) {
            return 104;
        } else if ("highlight".equals(style)) {
            return 105;
        }
        // A null or unrecognised name falls back to 100, the check code.
        return 100;
    }
}
