/*
 * Shows and hides the single answer input inside the activity's quiz input layer, and records in a
 * static flag whether it is shown. show inflates the input only when it is absent, then sets its
 * quiz position, text and listener. hide closes the keyboard and empties the layer. hide and init
 * both reset the flag, and the input calls init when it detaches.
 */
package com.taldaro.viewer.quiz.util;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.device.KeyboardUtils;

/**
 * Reuses the QuizInput held in the activity's quiz layer across show calls.
 */
public class QuizPopup {
    /**
     * Shared by all callers; true from show until hide or init.
     */
    private static boolean visible;

    public interface AnswerListener {
        void onAnswered(String answer);

        void onAnotherQuizFocused(String answer);

        void onDismiss(String answer);
    }

    private static void inflateInto(Context context) {
        FrameLayout quiz_form_input_wrapper = (FrameLayout) getQuizLayer(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        QuizInput quizInput = (QuizInput) inflater.inflate(R.layout.viewer_infl_quiz_popup_input, null);
        quiz_form_input_wrapper.addView(quizInput);
    }

    /**
     * The context must be an Activity whose layout contains the quiz input layer.
     */
    protected static ViewGroup getQuizLayer(Context context) {
        Activity a = (Activity) context;
        return (FrameLayout) a.findViewById(R.id.quiz_input_layer);
    }

    private static void ensureInflated(Context context) {
        QuizInput quizInput = (QuizInput) getQuizLayer(context).findViewById(R.id.quiz_input_dialog_wrapper);
        // When an input is already showing, its current listener receives the text before show
        // replaces that listener.
        if (visible && quizInput != null) {
            quizInput.onAnotherQuizFocused();
        }

        // Inflates only when the layer lacks the dialog wrapper; otherwise the existing instance
        // in the layer is reused.
        if (getQuizLayer(context).findViewById(R.id.quiz_input_dialog_wrapper) == null) {
            inflateInto(context);
        }
    }

    public static void hide(Context context) {
        ViewGroup quiz_form_input_wrapper = getQuizLayer(context);
        QuizInput quizInput = (QuizInput) quiz_form_input_wrapper.findViewById(R.id.quiz_input_dialog_wrapper);
        View edtView = quiz_form_input_wrapper.findViewById(R.id.quiz_answer);
        if (edtView != null) {
            KeyboardUtils.close(context, edtView);
        }

        if (quizInput != null) {
            quizInput.onKeyboardHide();
        }
        // Clears whatever is still left in the layer after the input has hidden itself.
        quiz_form_input_wrapper.removeAllViews();
        visible = false;
    }

    public static void init(Context context) {
        visible = false;
    }

    public static boolean isShowing() {
        return visible;
    }

    /**
     * Runs ensureInflated first, so an input that is already shown hands its text to the old
     * listener before the new answer and listener are set.
     */
    public static void show(Context context, String defaultAnswer, float quizY, AnswerListener listener) {
        ensureInflated(context);
        QuizInput quizInput = (QuizInput) getQuizLayer(context).findViewById(R.id.quiz_input_dialog_wrapper);

        quizInput.setQuizY(quizY);
        quizInput.setStoredAnswer(defaultAnswer);
        quizInput.setOnAnswerListener(listener);

        visible = true;
    }

}
