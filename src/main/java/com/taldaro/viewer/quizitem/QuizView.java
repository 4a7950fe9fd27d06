/*
 * Abstract base for a quiz drawn on a page. It holds the page number, quiz index and XML, owns the
 * check-mark image, and persists answers and check state in AnsweredQuizStore under book code,
 * page and index. Subclasses supply parsing, correctness and reveal behavior. The base handles
 * marking, clearing and the popup on the activity's quiz_input_layer, where a popup is found again
 * by a tag equal to the quiz index. isScorable reads quizData without a null check, so setQuizData
 * must come first. The checked flag shows whether a result mark stands, and every answer write or
 * delete resets it.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.db.QuizResult;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.layer.QuizRect;
import com.taldaro.viewer.quiz.util.QuizViewHelper;

import lib.xmlparser.LObject;

public abstract class QuizView extends FrameLayout {
    public static final String ATTR_ANSWER = "Answer";
    public static final String ATTR_SCORABLE = "Scorable";

    private Context context;
    private ImageView checkView;
    private int pageNumber = 0;
    /**
     * -1 until setQuizData parses Index. At -1 the three store writes do nothing, though
     * existDBAnswer still queries.
     */
    private int quizIndex = -1;
    private boolean checked = false;
    private LObject quizData;

    public QuizView(Context context, int pageNumber) {
        super(context);

        this.context = context;
        this.pageNumber = pageNumber;

        checkView = (ImageView) QuizViewHelper.getMarkerView(context, this);
        // The marker is excluded from saved view state, so its image is always set by code.
        checkView.setSaveEnabled(false);
        addView(checkView);

        setActivated(false);
    }

    /**
     * A missing or non-numeric Index gives -1, because Integer.parseInt throws
     * NumberFormatException for null too.
     */
    private int parseIndex(LObject data) {
        int quizIndex = -1;
        try {
            quizIndex = Integer.parseInt(data.getValue("Index"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return quizIndex;
    }

    /**
     * shows check mark depending on if the answered is correct or not.
     */
    public void checkAnswer() {
        // Sets the mark and the in-memory flag only; updateDBCheckState is a separate call.
        if (isCorrect()) {
            checkView.setImageResource(R.drawable.viewer_quiz_correct);
        } else {
            checkView.setImageResource(R.drawable.viewer_quiz_wrong);
        }
        checkView.invalidate();
        checked = true;
    }

    public void clearAnswer() {
        checkView.setImageResource(R.drawable.transparent);
        checked = false;
        deleteDBAnswer();
    }

    /**
     * Unlike clearAnswer, this keeps the stored answer and writes only an unchecked flag, and only
     * when a row exists.
     */
    public void clearCheckState() {
        checkView.setImageResource(R.drawable.transparent);
        checked = false;
        if (existDBAnswer()) {
            updateDBCheckState(false);
        }
    }

    public abstract void disableInsert();

    public abstract void enableInsert();

    public boolean existDBAnswer() {
        return AnsweredQuizStore.getInstance(context)
                .exist(BookConfig.BOOK_CODE, pageNumber, quizIndex);
    }

    protected ImageView getCheckView() {
        return checkView;
    }

    public abstract String getAnswer();

    public int getPageNumber() {
        return pageNumber;
    }

    public LObject getQuizData() {
        return quizData;
    }

    public int getQuizIndex() {
        return quizIndex;
    }

    public int getScore() {
        // 1 only when Scorable is exactly "true" and the answer is correct, else 0.
        return isScorable() && isCorrect() ? 1 : 0;
    }

    public abstract boolean hasAnswered();

    public boolean hasScorable() {
        // True for any non-empty Scorable value, including "false".
        return quizData != null && !TextUtils.isEmpty(quizData.getValue(ATTR_SCORABLE));
    }

    public abstract boolean hasCorrectAnswer();

    /**
     * removes the dialog view from the quizLayer if it exists.
     *
     */
    public void hideInputDialog() {
        // Expects the context to be an Activity whose layout has quiz_input_layer.
        FrameLayout quizLayer = (FrameLayout) ((Activity) getContext()).findViewById(R.id.quiz_input_layer);

        View existingDialog = quizLayer.findViewWithTag(quizIndex);
        if (existingDialog != null) {
            quizLayer.removeView(existingDialog);
        }
        setActivated(false);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * a quiz can be {@link #isScorable}, but the quiz is not ready to be scored yet.
     * @see #isSubmittable()
     */
    public abstract boolean isCheckable();

    public abstract boolean isCorrect();

    /**
     * <p> It indicates if the quiz is worth scoring. It doesn't have to do with whether the quiz is ready to be scored
     * or submitted.
     *
     * @return true if scorable is "true" in xml.
     *
     * @see #isSubmittable()
     */
    public boolean isScorable() {
        return "true".equals(quizData.getValue(ATTR_SCORABLE));
    }

    /**
     * while scorable is used to decide whether or not to give score, submittable reflects whether the answer is filled
     * with answer or not.
     *
     * @see #isScorable()
     */
    public boolean isSubmittable() {
        // Identical to isCheckable here.
        return isCheckable();
    }

    public abstract boolean isInRect(RectF hitRect);

    public abstract void onRevealAnswer();

    public abstract void onRevealCorrectAnswer(boolean fromTap);

    public abstract void onUnrevealAnswer();

    public void setCheckViewPosition(float x, float y, int w, int h) {
        if (checkView != null) {
            checkView.setX(x);
            checkView.setY(y);
            checkView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public abstract void setCorrectAnswer();

    public abstract void setLayoutMode(int pageView, int unitWidth, int unitHeight);

    public void setQuizData(LObject xml, QuizRect.PageTransform pageTransform) {
        quizIndex = parseIndex(xml);
        quizData = xml;
    }

    /**
     * Does nothing in the base class.
     */
    public void setSize(int width, int height) {
    }

    public abstract void setStoredAnswer(String selected);

    public void setViewPosition(View view, float x, float y, int viewWidth, int viewHeight) {
        if (view != null) {
            view.setX(x);
            view.setY(y);
            view.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
        }
    }

    /**
     * Adds the popup when the layer exists and makes its dialog_handle draggable. The activated
     * state marks an open popup until hideInputDialog clears it.
     */
    public void showInputDialog(View content) {
        FrameLayout quizLayer = (FrameLayout) ((Activity) getContext()).findViewById(R.id.quiz_input_layer);

        View dragHandle = content.findViewById(R.id.dialog_handle);
        if (quizLayer != null) {
            quizLayer.addView(content);
        }

        if (dragHandle != null) {
            QuizViewHelper.setDialogMovable(dragHandle);
        }
        setActivated(true);
    }

    public void updateAnswer(String selected) {
        // A null or empty answer deletes the stored row instead of storing an empty one.
        if (selected == null || selected.equals("")) {
            deleteDBAnswer();
        } else {
            updateDBAnswer(selected);
        }
        getCheckView().setImageResource(R.drawable.transparent);

        if (isCheckable()) {
            EventBus.post(new QuizState.Cleared());
        }
    }

    /**
     * Writes the answer with the checked flag false. It differs from updateDBCheckState in filling
     * Q_ANSWER and in passing true instead of false to set.
     */
    public void updateDBAnswer(String answer) {
        if (quizIndex != -1) {
            QuizResult result = new QuizResult();
            result.BID = BookConfig.BOOK_CODE;
            result.PAGE = pageNumber;
            result.Q_INDEX = quizIndex;
            result.Q_ANSWER = answer;
            result.Q_IS_CHECKED = false;

            AnsweredQuizStore.getInstance(context).set(result, true);
        }
        checked = false;
    }

    public void updateDBCheckState(boolean isChecked) {
        if (quizIndex != -1) {
            QuizResult result = new QuizResult();
            result.BID = BookConfig.BOOK_CODE;
            result.PAGE = pageNumber;
            result.Q_INDEX = quizIndex;
            result.Q_IS_CHECKED = isChecked;

            AnsweredQuizStore.getInstance(context).set(result, false);
        }
    }

    protected void deleteDBAnswer() {
        if (quizIndex != -1) {
            AnsweredQuizStore.getInstance(context).delete(BookConfig.BOOK_CODE, pageNumber, quizIndex);
        }
        checked = false;
    }

    public interface InputDialogListener {
        void showInputDialog();
    }
}
