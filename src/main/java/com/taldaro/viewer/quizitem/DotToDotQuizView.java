/*
 * Runs a connect-the-dots quiz in which dots built from the quiz data are tapped in order. Each
 * tap either extends or cuts back the ordered selectedDots list, and the lines between consecutive
 * dots are kept in a LineLayer and drawn in onDraw. Only start dots are enabled at first, and
 * tapping an unselected start dot enables all dots. Each change to the selection is serialized and
 * saved through updateAnswer, which also posts an AnswerChange event. Revealing locks input, and
 * the reveal view can replay the correct sequence.
 */
package com.taldaro.viewer.quizitem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.connect.Line;
import com.taldaro.viewer.connect.LineLayer;
import com.taldaro.viewer.connect.SequenceDot;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.layer.QuizRect;
import com.taldaro.viewer.quiz.util.QuizAnswers;
import com.taldaro.viewer.quiz.util.QuizViewHelper;

import java.util.ArrayList;
import java.util.Iterator;

import lib.xmlparser.LObject;

/**
 * DotToDotQuizView is a quiz item view class that receives information about ddq quiz, such as position, size, and the correct answer from parsing XML.
 * It coordinates and performs quiz results and inserts/shows/clears answers.
 */

public class DotToDotQuizView extends QuizView implements View.OnClickListener {
    public static final String TAG = "ddq";

    /**
     * Null until addDots receives at least one dot entry.
     */
    private SequenceDot[] dots;
    /**
     * The most recently tapped dot; each new line starts from it.
     */
    private SequenceDot lastDot;
    /**
     * Dots in the order they were selected; this is what getAnswer serializes.
     */
    private ArrayList<SequenceDot> selectedDots;
    /**
     * Sum of every dot's sequence size, set in setCorrectAnswer.
     */
    private int totalSteps = 0;
    /**
     * Set by onRevealAnswer and cleared by onUnrevealAnswer; while it is set, dot taps are
     * ignored.
     */
    private boolean locked = false;

    private LineLayer lineLayer;
    private View revealView;

    // ------------------------------------------------------------------------
    // - constructor
    // ------------------------------------------------------------------------
    public DotToDotQuizView(Context context, int pageIndex) {
        super(context, pageIndex);
        // ViewGroups skip onDraw by default; this lets onDraw paint the lines.
        setWillNotDraw(false);
        lineLayer = new LineLayer();
        selectedDots = new ArrayList<>();
        revealView = QuizViewHelper.getRevealView(context, this);
        revealView.setVisibility(GONE);

        // Keeps the reveal view out of saved view state.
        revealView.setSaveEnabled(false);

        addView(revealView);
    }

    // ------------------------------------------------------------------------
    // - private methods
    // ------------------------------------------------------------------------
    public void addDots(ArrayList<LObject> dotInfo, QuizRect.PageTransform transform) {
        if (dotInfo != null && dotInfo.size() > 0) {
            dots = new SequenceDot[dotInfo.size()];
            for (int i = 0; i < dotInfo.size(); i++) {
                dots[i] = new SequenceDot(getContext());
                dots[i].setQuizData(dotInfo.get(i), transform);
                dots[i].setOnClickListener(this);
                // Only start dots accept taps at first.
                dots[i].setEnabled(dots[i].isStartDot());
                addView(dots[i]);
            }
        }
    }

    public void addLine(Line line) {
        if (lineLayer != null) {
            lineLayer.addLine(line);
        }
        invalidate();
    }

    private boolean isSequenceValid() {
        // Compares the selection so far with the sequence, position by position, with the first
        // dot at position 1; the result styles each new line. An empty selection is never valid.
        boolean correct = selectedDots != null && selectedDots.size() > 0;
        for (int i = 0; correct && i < selectedDots.size(); i++) {
            SequenceDot dot = selectedDots.get(i);
            correct = dot.isRightSequence(i+1);
        }
        return correct;
    }

    /**
     * Drops every dot after the tapped one. With a selection of A, B, C, D and a tap on B, the
     * dots C and D are removed and deactivated, together with the lines B–C and C–D; the tapped
     * dot itself stays.
     */
    private void truncateSelection(SequenceDot dot) {
        SequenceDot prevDot = null;
        Iterator<SequenceDot> dotIterator = selectedDots.iterator();
        while (dotIterator != null && dotIterator.hasNext()) {
            SequenceDot currDot = dotIterator.next();
            if (prevDot != null) {
                dotIterator.remove();
                currDot.setActivated(false);
                removeLine(new Line(prevDot.getCenter(), currDot.getCenter()));
                prevDot = currDot;
            } else if (currDot != null && currDot.getIndex() == dot.getIndex()) {
                prevDot = currDot;
            }
        }
        // Cutting back to a start dot deletes the saved answer instead of saving the shortened
        // one.
        if (dot.isStartDot()) {
            deleteDBAnswer();
        } else {
            updateAnswer(getAnswer());
        }
    }

    // ------------------------------------------------------------------------
    // - public methods
    // ------------------------------------------------------------------------
    /**
     * clearAnswer clears the user's answer.
     */
    @Override
    public void clearAnswer() {
        super.clearAnswer();
        // Only start dots are enabled again, as before the first tap.
        selectedDots = new ArrayList<>();
        lastDot = null;
        for (SequenceDot dot : dots) {
            dot.setActivated(false);
            dot.setSelected(false);
            dot.setEnabled(dot.isStartDot());
        }
        clearLine();
        EventBus.post(new QuizState.AnswerChange(this));
    }

    /**
     * clearLine clears the all lines on quiz view.
     */
    public void clearLine() {
        if (lineLayer != null) {
            lineLayer.clear();
        }
        invalidate();
    }

    /**
     * isCorrect returns if the user's answer is correct
     *
     * @return Correct : return true
     * Wrong : return false
     */
    @Override
    public boolean isCorrect() {
        // For totalSteps 3 the selection must hold exactly three dots: the first right for step 1,
        // the second for step 2 and the third for step 3.
        boolean correct = totalSteps == selectedDots.size();
        for (int i = 0; correct && i < totalSteps; i++) {
            SequenceDot dot = selectedDots.get(i);
            correct = dot.isRightSequence(i+1);
        }
        return correct;
    }

    @Override
    public boolean isCheckable() {
        // Under the answered-only marking mode, the quiz is checkable once at least totalSteps
        // dots are selected, and also scorable when scorability is set; otherwise only scorability
        // decides.
        boolean hasResized = totalSteps <= selectedDots.size();
        if (QuizViewHelper.MARK_ONLY_ANSWERED) {
            if (hasScorable()) {
                return isScorable() && hasResized;
            } else {
                return hasResized;
            }
        } else {
            return hasScorable() ? isScorable() : true;
        }
    }

    /**
     * setCorrectAnswer counts the steps of the correct sequence.
     */
    @Override
    public void setCorrectAnswer() {
        if (dots != null) {
            totalSteps = 0;
            for (SequenceDot dot : dots) {
                // totalSteps becomes the number of positions in the whole sequence, counted over
                // all dots.
                totalSteps += dot.getSequenceSize();
            }
        }
    }

    /**
     * hasCorrectAnswer returns if this quiz has the correct answer
     * @return if has answer : return true
     */
    @Override
    public boolean hasCorrectAnswer() {
        return true;
    }

    /**
     * onRevealAnswer shows the reveal view when the answer is wrong and locks the input.
     */
    @Override
    public void onRevealAnswer() {
        // Only a wrong answer shows the reveal view, and tapping it while locked replays the
        // correct sequence. Input is locked in every case, even when scoring is skipped.
        if (!hasScorable() || isScorable()) {
            if (!isCorrect()) {
                revealView.setVisibility(VISIBLE);
                revealView.setOnClickListener(view -> {if (locked) onRevealCorrectAnswer(true);});
            }
            clearCheckState();
        }
        locked = true;
    }

    @Override
    public void disableInsert() {
        if (dots == null || dots.length == 0) {
            return;
        }
        for (SequenceDot dot : dots) {
            dot.setEnabled(false);
        }
    }

    /**
     * enableInsert enables drawing line.
     */
    @Override
    public void enableInsert() {
        if (dots == null || dots.length == 0) {
            return;
        }
        for (SequenceDot dot : dots) {
            dot.setEnabled(true);
        }
    }

    @Override
    public void onRevealCorrectAnswer(boolean lock) {
        clearAnswer();
        // Steps run from 1 to totalSteps. Each dot that belongs at step i is appended, joined to
        // the previous dot and activated, so the selection ends up as the full sequence in order.
        for (int i = 1; i <= totalSteps; i++) {
            for (SequenceDot dot : dots) {
                if (dot.isRightSequence(i)) {
                    selectedDots.add(dot);
                    if (lineLayer != null && lastDot != null) {
                        lineLayer.addLine(new Line(lastDot.getCenter(), dot.getCenter(), isSequenceValid()));
                    }
                    lastDot = dot;
                    lastDot.setActivated(true);
                    lastDot.setEnabled(true);
                }
            }
        }
        if (lastDot != null) {
            lastDot.setSelected(true);
        }
        invalidate();
        // The replayed sequence is saved as the answer; with lock, the reveal is also announced
        // through QuizAnswerReveal.
        updateAnswer(getAnswer());
        revealView.setVisibility(GONE);
        if (lock) {
            EventBus.post(new QuizState.QuizAnswerReveal());
        }
    }

    @Override
    public void onUnrevealAnswer() {
        revealView.setVisibility(GONE);
        revealView.setOnClickListener(null);
        locked = false;
    }

    @Override
    public void setLayoutMode(int questionMode, int margin, int qPadding) {
        // nop
    }

    public void removeLine(Line line) {
        if (lineLayer != null) {
            lineLayer.removeLine(line);
        }
        invalidate();
    }

    public void restoreDots(String[] storedValue) {
        for (int i = 0; i < storedValue.length; i++) {
            try {
                // Each stored value is a dot index, and the dot for the last entry becomes the
                // selected one. Restoring stops at the first non-numeric entry, keeping the dots
                // already restored. Nothing is saved again here.
                int rowIndex = Integer.parseInt(storedValue[i]);
                for (SequenceDot dot : dots) {
                    if (dot.getIndex() == rowIndex) {
                        dot.setActivated(true);
                        dot.setSelected(i+1 == storedValue.length);
                        selectedDots.add(dot);

                        if (lastDot != null) {
                            addLine(new Line(lastDot.getCenter(), dot.getCenter(), isSequenceValid()));
                        }
                        lastDot = dot;
                    }
                }
            } catch (NumberFormatException e) {
                break;
            }
        }
    }

    @Override
    public String getAnswer() {
        return QuizAnswers.serializeDDQ(selectedDots);
    }

    @Override
    public boolean isScorable() {
        return true;
    }

    @Override
    public boolean hasAnswered() {
        return !TextUtils.isEmpty(getAnswer());
    }

    /**
     * setQuizData receives the quiz information
     * @param rInfo routing(screen display) information
     * @param transform page transform used to place the dots
     */
    @Override
    public void setQuizData(LObject rInfo, QuizRect.PageTransform transform) {
        super.setQuizData(rInfo, transform);
        addDots(rInfo.getChildArray("dot"), transform);
        setCorrectAnswer();
    }

    @Override
    public void setSize(int w, int h) {
        // The check and reveal views take the quiz's own position and size; the quiz view then
        // fills its parent from 0,0, so the dots are laid out in the parent's coordinates.
        setCheckViewPosition(getX(), getY(), w, h);
        setViewPosition(revealView, getX(), getY(), w, h);
        setX(0);
        setY(0);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setStoredAnswer(String ans) {
        String[] storedValue = QuizAnswers.deserializeDDQ(ans);
        if (storedValue != null && storedValue.length > 0) {
            try {
                // A stored answer is used only when its first value is numeric; the parsed number
                // itself is not kept. All dots are enabled, as after a start dot is tapped.
                Integer.parseInt(storedValue[0]);
                enableDots();
                restoreDots(storedValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isInRect returns if all dots are inside of the rect selected by user
     * @param rect selected by user
     * @return if quiz is inside of rect : return true
     */
    @Override
    public boolean isInRect(RectF rect) {
        // Dots are tested with the parent's left and top padding. Without a ViewGroup parent the
        // quiz is never inside the rect; with no dots it always is.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            int paddingLeft = ((ViewGroup) getParent()).getPaddingLeft();
            int paddingTop = ((ViewGroup) getParent()).getPaddingTop();
            if (dots != null) {
                for (SequenceDot dot : dots) {
                    if (!dot.isInRect(rect, paddingLeft, paddingTop)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public void enableDots() {
        for (SequenceDot dot : dots) {
            dot.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (locked) {
            return;
        }
        if (v instanceof SequenceDot) {
            SequenceDot dot = (SequenceDot) v;
            // Tapping a start dot that is not the current one enables every dot.
            if (dot.isStartDot() && !dot.isSelected()) {
                enableDots();
            }
            // An activated dot is already inside the path, so tapping it cuts the path back to
            // that dot; any other dot is appended.
            if (dot.isActivated()) {
                truncateSelection(dot);
            } else {
                selectDot(dot);
            }
            setLastDot(dot);
        }
    }

    @Override
    public void onDraw(Canvas g) {
        super.onDraw(g);
        if (lineLayer != null) {
            lineLayer.draw(g);
        }
    }

    @Override
    public void updateAnswer(String answer) {
        super.updateAnswer(answer);
        EventBus.post(new QuizState.AnswerChange(this));
    }

    private void selectDot(SequenceDot dot) {
        // A second tap on the current last dot does nothing. The previous last dot is activated
        // only once a dot follows it, and the new line is styled by whether the selection so far
        // matches the sequence.
        if (lastDot == null || lastDot.getIndex() != dot.getIndex()) {
            selectedDots.add(dot);
            if (lastDot != null) {
                lastDot.setActivated(true);
                addLine(new Line(lastDot.getCenter(), dot.getCenter(), isSequenceValid()));
            }
            updateAnswer(getAnswer());
        }
    }

    private void setLastDot(SequenceDot dot) {
        if (lastDot != null && lastDot.getIndex() != dot.getIndex()) {
            lastDot.setSelected(false);
        }
        lastDot = dot;
        lastDot.setSelected(true);
    }
}
