/*
 * A CheckBox that marks one option of a choice quiz, drawn according to its type as a check box,
 * radio button, circle, underline, strike or highlight. setInfo reads the option's index and
 * whether it should be checked, places the view and then picks the background. isCorrect compares
 * that expected state with the current checked state.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.taldaro.viewer.layer.QuizRect;

import lib.xmlparser.LObject;

public class QuizMarkView extends CheckBox {
    private static final int SMALL_SIZE_LIMIT = 26;

    public static final int TYPE_CHECK_BOX = 100;
    public static final int TYPE_RADIO_BTN = 101;
    public static final int TYPE_CIRCLE = 102;
    public static final int TYPE_UNDERLINE = 103;
    public static final int TYPE_STRIKE = 104;
    public static final int TYPE_HIGHLIGHT = 105;

    private int type;
    private boolean expectedChecked = false;
    private int optionIndex = 0;

    public QuizMarkView(Context context, int type) {
        super(context);
        // Keeps the box out of saved view state.
        setSaveEnabled(false);
        this.type = type;
    }

    public boolean getAnswer() {
        return expectedChecked;
    }

    public int getIndex() {
        return optionIndex;
    }

    public boolean isCorrect() {
        // True when an option that should be checked is checked, or when one that should not be
        // checked is left unchecked.
        return expectedChecked == isChecked();
    }

    /**
     * Options whose width or height is at or below SMALL_SIZE_LIMIT use the small checkbox
     * drawable. Without layout params the regular drawable is used.
     */
    public boolean isSmallOption() {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
        if (param == null) {
            return false;
        }
        // An option of 24 by 40 counts as small, since 24 is at most 26; MATCH_PARENT and
        // WRAP_CONTENT are negative constants, so they also count as small.
        return param.width <= SMALL_SIZE_LIMIT || param.height <= SMALL_SIZE_LIMIT;
    }

    public void setInfo(LObject rInfo, QuizRect rect) {
        try {
            // A non-numeric or missing Index also skips reading Answer, leaving the option
            // expected unchecked; Answer counts only when it is exactly "true".
            setIndex(Integer.parseInt(rInfo.getValue("Index")));
            setAnswer("true".equals(rInfo.getValue("Answer")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        setPosition(rect);
        // Styling runs after placement, so the small-option test reads the layout params as they
        // are once placement has run.
        applyStyle();
    }

    private void applyStyle() {
        // The standard check mark is replaced by a transparent drawable, so only the type's
        // background is drawn; a type outside the listed constants gets no background.
        setButtonDrawable(R.drawable.transparent);
        switch (type) {
            case TYPE_CHECK_BOX:
                setBackgroundResource( isSmallOption() ? R.drawable.viewer_quiz_checkbox_small
                                                       : R.drawable.viewer_quiz_checkbox);
                break;
            case TYPE_RADIO_BTN:
                setBackgroundResource(R.drawable.viewer_quiz_radio);
                break;
            case TYPE_CIRCLE:
                setBackgroundResource(R.drawable.viewer_quiz_circle);
                break;
            case TYPE_UNDERLINE:
                setBackgroundResource(R.drawable.viewer_quiz_underline);
                break;
            case TYPE_STRIKE:
                setBackgroundResource(R.drawable.viewer_quiz_strike);
                break;
            case TYPE_HIGHLIGHT:
                setBackgroundResource(R.drawable.viewer_quiz_highlight);
                break;
        }
    }

    private void setAnswer(boolean answer) {
        expectedChecked = answer;
    }

    private void setIndex(int index) {
        optionIndex = index;
    }

    private void setPosition(QuizRect rect) {
        // An invalid rect leaves the view's layout untouched.
        if (rect.isValid()) {
            rect.setLayout(this);
        }
    }
}
