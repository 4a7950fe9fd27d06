/*
 * Runs a connect-the-dots quiz. setQuizData builds the end dots first, then the start dots (each
 * given the end-dot array), then optional check marks for each start dot, and finally has each
 * start dot load its correct answer. Answers and links live in the start dots. The DragLineLayer
 * holds the lines that onDraw paints over the children, and start dots report them through
 * addLine, removeLine, onStartDrag and onStopDrag. A resource flag chooses between dragging lines
 * and a tap mode, where onClick sends a start-dot tap and then an end-dot tap through
 * selectStartDot and selectEndDot. The score counts correct start dots, and the revealed flag
 * blocks taps once the answer is revealed.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.layer.QuizRect;
import com.taldaro.viewer.quiz.util.QuizAnswers;
import com.taldaro.viewer.quiz.util.QuizViewHelper;
import com.taldaro.viewer.connect.DragLineLayer;
import com.taldaro.viewer.connect.EndDot;
import com.taldaro.viewer.connect.Line;
import com.taldaro.viewer.connect.StartDot;

import java.util.ArrayList;
import java.util.HashMap;

import lib.xmlparser.LObject;

public class ConnectDotQuizView extends QuizView
        implements
            View.OnClickListener {

    public static final String TAG = "cdq";

    /**
     * Filled by createStartDots in the order of the startdot entries, and stays null when there
     * are none.
     */
    private StartDot[] startDots;
    /**
     * Holds the lines between dots; it is painted in onDraw, so any change needs invalidate()
     * before it shows.
     */
    private DragLineLayer lineLayer;

    /**
     * Created before the start dots, because every start dot receives this array; null when the
     * quiz has no enddot entries.
     */
    private EndDot[] endDots;
    /**
     * Set by onRevealAnswer and cleared by onUnrevealAnswer; while true, dot taps are ignored and
     * a tap on the reveal view fills in the correct answer.
     */
    private boolean revealed = false;

    /**
     * Parallel to startDots: checkMarks[i] sits over startDots[i] and carries the tag "check_"
     * plus that dot's index. Built only when individualMark is on.
     */
    private ImageView[] checkMarks;

    /**
     * Overlay that onRevealAnswer shows only when the answer is wrong.
     */
    private View revealView;

    // Configurations ---------------------------------------------------------------------------
    private boolean dragEnabled;
    /**
     * When true, checkAnswer marks each answered start dot right or wrong; when false, marking is
     * left to the base class.
     */
    private boolean individualMark;
    // ------------------------------------------------------------------------------------------


    public ConnectDotQuizView(Context context, int quizIndex) {
        super(context, quizIndex);

        // Views that hold children skip onDraw by default; this turns it on so onDraw can paint
        // the connecting lines.
        setWillNotDraw(false);

        // Configurations ---------------------------------------------------------------
        dragEnabled =
                getContext()
                        .getResources()
                        .getBoolean(
                                R.bool.drag_connect_dot_quiz);
        // Like dragEnabled, read from a boolean resource rather than from the quiz data, so every
        // quiz of this kind shares the setting.
        individualMark =
                getContext()
                        .getResources()
                        .getBoolean(
                                R.bool.individual_mark_connect_dot_quiz);
        // ------------------------------------------------------------------------------

        lineLayer = new DragLineLayer();

        // Created hidden and left out of saved view state; onRevealAnswer shows it only for a
        // wrong answer.
        revealView = QuizViewHelper.getRevealView(context, this);
        revealView.setVisibility(View.GONE);
        revealView.setSaveEnabled(false);
        addView(revealView);
    }

    private void createEndDots(
            ArrayList<LObject> p_objs, QuizRect.PageTransform
            pageTransform) {

        // With no enddot entries, endDots stays null and the start dots are later given null.
        if (p_objs != null && p_objs.size() > 0) {
            endDots = new EndDot[p_objs.size()];

            for (int i = 0; i < p_objs.size(); i++) {
                endDots[i] = new EndDot(getContext());
                endDots[i].setQuizData(p_objs.get(i), pageTransform);

                // In tap mode the end dots start disabled and listen for clicks; selectStartDot
                // enables them once a start dot is picked.
                if (!dragEnabled) {
                    endDots[i].setEnabled(false);
                    endDots[i].setOnClickListener(this);
                }

                this.addView(endDots[i]);
            }
        }
    }

    private void createStartDots(
            ArrayList<LObject> p_objs, QuizRect.PageTransform
            pageTransform) {

        if (p_objs != null && p_objs.size() > 0) {
            startDots = new StartDot[p_objs.size()];

            for (int i = 0; i < p_objs.size(); i++) {
                startDots[i] = new StartDot(getContext(), this);
                startDots[i].setQuizData(p_objs.get(i), pageTransform);
                startDots[i].addPadding();
                // Every start dot shares the same end-dot array, so createEndDots must run first.
                startDots[i].setEndDots(endDots);

                // In drag mode no click listener is set here; linking is left to the start dot,
                // which is handed this view.
                if (!dragEnabled) {
                    startDots[i].setOnClickListener(this);
                }

                this.addView(startDots[i]);
            }

            // Collisions are resolved only after every start dot exists, because each dot is
            // checked against the whole array.
            for (StartDot startDot : startDots) {
                startDot.resolveCollision(startDots);
            }
        }
    }

    /**
     * Returns true as soon as one start dot holds an answer; null entries are skipped.
     */
    private boolean hasAnyAnswer() {
        boolean result = false;

        for (StartDot startDot : startDots) {
            if (startDot != null && startDot.hasAnswer()) {
                result = true;
                break;
            }
        }

        return result;
    }

    private void clearCheckMark(int index) {
        if (individualMark) {
            // Looked up by tag, which is built from the start dot's own index, not its array
            // position.
            View checkView = findViewWithTag("check_" + index);

            if (checkView instanceof ImageView) {
                ((ImageView) checkView).setImageResource(
                        R.drawable.transparent);
            }
        }
    }

    private void clearCheckMarks() {
        if (individualMark) {
            for (ImageView checkMark : checkMarks) {
                checkMark.setImageResource(
                        R.drawable.transparent);
            }
        }
    }

    /**
     * An end dot is shown selected when at least one start dot links to it, and unselected
     * otherwise.
     */
    private void refreshEndDots() {
        for (EndDot endDot : endDots) {
            boolean isSelected = false;

            for (StartDot startDot : startDots) {
                if (startDot.hasSelect(endDot.getIndex())) {
                    isSelected = true;
                    break;
                }
            }

            endDot.setSelected(isSelected);
        }
    }

    private void createCheckMarks() {
        if (individualMark && startDots != null && startDots.length > 0) {
            checkMarks = new ImageView[startDots.length];

            for (int i = 0; i < startDots.length; i++) {
                checkMarks[i] = new ImageView(getContext());
                checkMarks[i].setAdjustViewBounds(true);

                // Each mark copies its start dot's position and layout params so it lies over the
                // dot, which is why this runs after createStartDots.
                checkMarks[i].setX(startDots[i].getX());
                checkMarks[i].setY(startDots[i].getY());
                checkMarks[i].setLayoutParams(startDots[i].getLayoutParams());
                checkMarks[i].setTag("check_" +
                        startDots[i].getIndex());
                this.addView(checkMarks[i]);
            }
        }
    }

    /**
     * Tap-mode handler for an end dot. The selected start dot toggles its link to this end dot.
     * Any other start dot already linked to it also calls toggleEndDot and loses its check mark.
     * Every start dot gets its normal image back, and all end dots are disabled until another
     * start dot is tapped.
     */
    private void selectEndDot(EndDot endDot) {
        int endIndex = endDot.getIndex();

        for (StartDot startDot : startDots) {
            if (startDot.isSelected()) {
                startDot.toggleEndDot(endDot);
                startDot.setSelected(false);
                // Activated records whether the dot still holds an answer; selectStartDot relies
                // on it to keep the dot's normal image.
                startDot.setActivated(startDot.hasAnswer());

            } else if (startDot.hasSelect(endIndex)) {
                startDot.toggleEndDot(endDot);
                startDot.setSelected(false);
                startDot.setActivated(startDot.hasAnswer());

                clearCheckMark(startDot.getIndex());
            }

            startDot.setImageResource(
                    R.drawable
                            .viewer_cdq_start_dot_bg);
        }

        for (EndDot endDot_ : endDots) {
            endDot_.setEnabled(false);
        }

        // The tapped end dot is shown selected directly, without going through refreshEndDots.
        endDot.setSelected(true);
    }

    /**
     * Tapping a start dot first wipes its answer and lines, so tapping a linked dot starts its
     * link over rather than adding to it.
     */
    private void selectStartDot(StartDot startDot) {
        // Always toggle off -----------------------------------------------------------------------
        clearStartDot(startDot);
        // -----------------------------------------------------------------------------------------

        for (EndDot endDot : endDots) {
            endDot.setEnabled(true);
        }

        int targetIndex = startDot.getIndex();

        for (StartDot startDot_ : startDots) {
            startDot_.setSelected(
                    startDot_.getIndex() == targetIndex);

            clearCheckMark(startDot_.getIndex());

            // The picked dot and dots that already hold an answer keep the normal image, and the
            // rest are greyed out. Example: with dots 1 to 3 where only 2 is linked, tapping 1
            // greys out 3.
            if (startDot_.getIndex() == targetIndex ||
                    startDot_.isActivated()) {
                startDot_.setImageResource(
                        R.drawable
                                .viewer_cdq_start_dot_bg);
            } else {
                startDot_.setImageResource(
                        R.drawable
                                .viewer_quiz_dot_disabled);
            }
        }
    }

    /**
     * refreshEndDots runs last so that end dots no longer linked to any start dot lose their
     * selected state.
     */
    private void clearStartDot(StartDot startDot) {
        startDot.clearAnswer();
        startDot.clearLines();
        startDot.setActivated(false);

        refreshEndDots();
    }

    public void addLine(Line pLine) {
        if (lineLayer != null) {
            lineLayer.addLine(pLine);
        }
    }

    public void removeLine(Line pLine) {
        if (lineLayer != null) {
            lineLayer.removeLine(pLine);
        }
    }

    @Override
    public boolean hasCorrectAnswer() {
        return true; // always has correct answer.
    }

    @Override
    public boolean isScorable() {
        return true;
    }

    /**
     * With MARK_ONLY_ANSWERED set, the quiz can be checked only once at least one start dot holds
     * an answer; otherwise it is always checkable, since isScorable here returns true.
     */
    @Override
    public boolean isCheckable() {
        boolean hasAnswer = hasAnyAnswer();

        if (QuizViewHelper.MARK_ONLY_ANSWERED) {
            if (hasScorable()) {
                return isScorable() && hasAnswer;
            } else {
                return hasAnswer;
            }

        } else {
            return hasScorable() ? isScorable() : true;
        }
    }

    /**
     * One point per correct start dot: with four start dots of which three are correct, the score
     * is 3.
     */
    @Override
    public int getScore() {
        int score = 0;

        for (StartDot startDot : startDots) {
            score += startDot.isCorrect() ? 1 : 0;
        }

        return score;
    }

    @Override
    public String getAnswer() {
        return QuizAnswers.serializeCDQ(startDots);
    }

    /**
     * Same test as hasAnyAnswer, but it also allows a null or empty array.
     */
    @Override
    public boolean hasAnswered() {
        if (startDots != null && startDots.length > 0) {
            for (StartDot startDot : startDots) {
                if (startDot.hasAnswer()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setQuizData(LObject data, QuizRect.PageTransform pt) {
        super.setQuizData(data, pt);

        // End dots come before start dots because each start dot receives the end-dot array; check
        // marks come next because they copy start-dot positions.
        createEndDots(data.getChildArray("enddot"), pt);

        createStartDots(data.getChildArray("startdot"), pt);

        createCheckMarks();

        setCorrectAnswer();
    }

    @Override
    public void setSize(int width, int height) {
        // The check and reveal views take the quiz's current offset and the given size, so this
        // must run before setX and setY reset that offset.
        setCheckViewPosition(
                getX(), getY(), width, height);

        setViewPosition(
                revealView, getX(), getY(),
                width, height
        );

        // The view itself then sits at the origin and fills its parent, while the children keep
        // the positions they were given.
        setX(0f);
        setY(0f);

        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCorrectAnswer() {
        if (startDots != null && startDots.length > 0) {
            for (StartDot startDot : startDots) {
                startDot.setCorrectAnswer();
            }
        }
    }

    /**
     * The stored text maps a start-dot index to its chosen end dots; start dots missing from the
     * map keep their current state.
     */
    @Override
    public void setStoredAnswer(String answer) {
        HashMap<Integer, SparseBooleanArray> map =
                QuizAnswers.deserializeCDQ(answer);

        for (StartDot startDot : startDots) {
            SparseBooleanArray array = map.get(startDot.getIndex());
            if (array != null) {
                startDot.setStoredAnswer(array);
            }
        }

        invalidate();
    }

    @Override
    public void updateAnswer(String answer) {
        super.updateAnswer(answer);

        EventBus.post(new QuizState.AnswerChange(this));
    }

    /**
     * Also posts AnswerChange at the end, so callers such as onRevealCorrectAnswer trigger that
     * event from here as well.
     */
    @Override
    public void clearAnswer() {
        super.clearAnswer();

        if (checkMarks != null && checkMarks.length > 0) {
            for (ImageView checkMark : checkMarks) {
                checkMark.setImageResource(
                        R.drawable.transparent);
            }
        }

        // Tap mode resets every dot's look and disables the end dots until a start dot is tapped
        // again.
        if (!dragEnabled) {
            for (StartDot startDot : startDots) {
                startDot.setActivated(false);
                startDot.setSelected(false);
                startDot.setImageResource(
                        R.drawable
                                .viewer_cdq_start_dot_bg);
            }

            for (EndDot endDot : endDots) {
                endDot.setSelected(false);
                endDot.setEnabled(false);
            }
        }

        if (startDots != null) {
            for (StartDot startDot : startDots) {
                startDot.clearAnswer();
            }
        }
        if (lineLayer != null) {
            lineLayer.clear();
        }

        invalidate();

        EventBus.post(new QuizState.AnswerChange(this));
    }

    @Override
    public void setLayoutMode(int mode, int textSize, int padding) {
    }

    /**
     * Submittable only when every non-null start dot holds an answer; an empty array gives true.
     */
    @Override
    public boolean isSubmittable() {
        for (StartDot startDot : startDots) {
            if (startDot != null && !startDot.hasAnswer()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void enableInsert() {
        if (startDots != null && startDots.length > 0) {
            for (StartDot startDot : startDots) {
                startDot.setEnabled(true);
            }
        }

        // In tap mode the end dots stay disabled here; selectStartDot enables them.
        if (dragEnabled && endDots != null && endDots.length > 0) {
            for (EndDot endDot : endDots) {
                endDot.setEnabled(true);
            }
        }
    }

    @Override
    public void disableInsert() {
        if (startDots != null && startDots.length > 0) {
            for (StartDot startDot : startDots) {
                startDot.setEnabled(false);
            }
        }

        if (endDots != null && endDots.length > 0) {
            for (EndDot endDot : endDots) {
                endDot.setEnabled(false);
            }
        }
    }

    /**
     * True only if every start dot is correct; the first wrong dot returns false, and an empty
     * array gives true.
     */
    @Override
    public boolean isCorrect() {
        boolean result = false;

        for (StartDot startDot : startDots) {
            if (!startDot.isCorrect()) {
                return result;
            }
        }

        result = true;

        return result;
    }

    @Override
    public void checkAnswer() {
        // Marks are written by array position, relying on checkMarks being parallel to startDots;
        // unanswered dots keep their current mark.
        if (individualMark) {
            if (startDots != null
                    && checkMarks != null &&
                    startDots.length == checkMarks.length) {
                for (int i = 0; i < startDots.length; i++) {
                    if (startDots[i].hasAnswer()) {
                        if (startDots[i].isCorrect()) {
                            checkMarks[i].setImageResource(
                                    R.drawable
                                            .viewer_quiz_correct_cdq);
                        } else {
                            checkMarks[i].setImageResource(
                                    R.drawable
                                            .viewer_quiz_wrong_cdq);
                        }
                    }
                }
            }

            setChecked(true);

        } else {
            super.checkAnswer();
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (lineLayer != null) {
            lineLayer.draw(canvas);
        }
    }

    /**
     * invalidate is needed so that onDraw repaints the line being dragged.
     */
    public void onStartDrag(Line p_link) {
        if (lineLayer != null) {
            lineLayer.startDragging(p_link);
        }
        invalidate();
    }

    public void onStopDrag() {
        if (lineLayer != null) {
            lineLayer.stopDragging();
        }
        invalidate();
    }

    /**
     * Taps are ignored after reveal; otherwise a start-dot tap picks the source and an end-dot tap
     * completes the link.
     */
    @Override
    public void onClick(View v) {
        if (revealed) {
            return;
        }

        if (v instanceof StartDot) {
            selectStartDot((StartDot) v);
        } else if (v instanceof EndDot) {
            selectEndDot((EndDot) v);
        }
    }

    /**
     * True only if every start and end dot lies inside dragRect, each checked against the parent's
     * left and top padding; without a parent ViewGroup the result is false.
     */
    @Override
    public boolean isInRect(RectF dragRect) {
        if (getParent() == null ||
                !(getParent() instanceof ViewGroup)) {
            return false;
        }

        int paddingLeft = ((ViewGroup) getParent()).getPaddingLeft();
        int paddingTop = ((ViewGroup) getParent()).getPaddingTop();

        if (startDots != null) {
            for (StartDot startDot : startDots) {
                if (!startDot.isInRect(
                        dragRect, paddingLeft, paddingTop)) {
                    return false;
                }
            }
        }

        if (endDots != null) {
            for (EndDot endDot : endDots) {
                if (!endDot.isInRect(
                        dragRect, paddingLeft, paddingTop)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onRevealAnswer() {
        // For a quiz that counts, a wrong answer shows the reveal view, whose tap fills in the
        // correct links, and the marks and check state are cleared; revealed is set in every case.
        if (!hasScorable() || isScorable()) {
            if (!isCorrect()) {
                revealView.setVisibility(View.VISIBLE);
                revealView.setOnClickListener(v -> {
                    if (revealed) {
                        onRevealCorrectAnswer(true);
                    }
                });
            }

            clearCheckMarks();
            clearCheckState();
        }

        revealed = true;
    }

    @Override
    public void onUnrevealAnswer() {
        revealView.setVisibility(View.GONE);
        revealView.setOnClickListener(null);

        revealed = false;
    }

    /**
     * Wipes the user's links, lets each start dot set up its correct links to the end dots, then
     * saves that answer through updateAnswer, which posts AnswerChange. When autoHide is true,
     * QuizAnswerReveal is posted as well.
     */
    @Override
    public void onRevealCorrectAnswer(boolean autoHide) {
        clearAnswer();
        clearCheckMarks();

        for (StartDot startDot : startDots) {
            startDot.revealCorrectAnswer(endDots);
            startDot.setImageResource(
                    R.drawable
                            .viewer_cdq_start_dot_bg);
        }

        invalidate();

        updateAnswer(getAnswer());

        revealView.setVisibility(View.GONE);

        if (autoHide) {
            EventBus.post(new QuizState.QuizAnswerReveal());
        }
    }
}
