/*
 * Numbered dot that also parses a comma-separated list of accepted answer numbers from its quiz
 * data, after the base class has set the layout and index.
 */
package com.taldaro.viewer.connect;


import com.taldaro.travalloon.R;
import android.content.Context;

import com.taldaro.viewer.layer.QuizRect;

import lib.xmlparser.LObject;

import org.apache.commons.lang3.ArrayUtils;

public class SequenceDot extends BaseDot {

    public static final int START_DOT_INDEX = 1;
    public int[] mAnswer;

    public SequenceDot(Context context) {
        super(context);
        setBackgroundResource(R.drawable.viewer_ddq_dot_bg);
    }

    public int getSequenceSize() {
        return mAnswer != null ? mAnswer.length : 0;
    }

    /**
     * True when the number appears anywhere in the parsed list; with no list it is false.
     */
    public boolean isRightSequence(int number) {
        return ArrayUtils.contains(mAnswer, number);
    }

    public boolean isStartDot() {
        return START_DOT_INDEX == getIndex();
    }

    @Override
    public void setQuizData(LObject data, QuizRect.PageTransform pageTransform) {
        super.setQuizData(data, pageTransform);

        try {
            if (data != null && data.getValue("Answer") != null) {
                final String answerText = data.getValue("Answer");
                final String[] rawAnswerArray = answerText.split(",");
                // Each part must be a bare integer. For "3,5" the array becomes {3, 5}; if a part
                // fails to parse, that entry and every entry after it stay 0.
                if (rawAnswerArray != null && rawAnswerArray.length > 0) {
                    mAnswer = new int[rawAnswerArray.length];
                    for (int i = 0; i < rawAnswerArray.length; i++) {
                        mAnswer[i] = Integer.parseInt(rawAnswerArray[i]);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
