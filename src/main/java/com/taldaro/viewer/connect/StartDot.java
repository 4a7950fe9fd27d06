/*
 * Source dot of a connect-the-dots quiz that records which end dots the user has linked to it and
 * keeps the quiz view's lines in step with that record. When the drag resource flag is set,
 * dragging from this dot shows a dashed preview through the quiz view, releasing over an end dot
 * toggles that link, and a tap clears every link. Each change adds or removes a Line from this
 * dot's center to the end dot's center. setEndDots and setCorrectAnswer must run before touch
 * handling and grading.
 */
package com.taldaro.viewer.connect;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.PointF;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldaro.event.EventBus;
import com.taldaro.event.SyncEvents;
import com.taldaro.viewer.quiz.util.QuizAnswers;
import com.taldaro.viewer.quizitem.ConnectDotQuizView;

import java.util.ArrayList;

public class StartDot extends BaseDot implements View.OnTouchListener, View.OnClickListener {

    /**
     * Keys are end dot Index values, not array positions.
     */
    private SparseBooleanArray selectedAnswers;
    private ArrayList<Integer> correctIndices;
    private EndDot[] endDots;
    private boolean dragConnect;
    private ConnectDotQuizView quizView;
    /**
     * Shared by every instance and overwritten by each constructor with the padding dimension.
     */
    private static int dotPadding = 10;

    public StartDot(Context context, ConnectDotQuizView quizView) {
        super(context);
        setImageResource(R.drawable.viewer_cdq_start_dot_bg);
        this.quizView = quizView;
        dragConnect = context.getResources().getBoolean(R.bool.drag_connect_dot_quiz);
        selectedAnswers = new SparseBooleanArray();
        if (dragConnect) {
            setOnTouchListener(this);
            setOnClickListener(this);
        }
        dotPadding = (int) getResources().getDimension(R.dimen.quiz_cdq_start_dot_padding);
    }

    /**
     * Half of how far the anchor's bottom edge reaches below this dot's top: for example, anchor y
     * 100 with height 40 and this y 120 give (140 - 120) / 2 = 10.
     */
    private int verticalGap(StartDot anchor) {
        ViewGroup.LayoutParams params = anchor.getLayoutParams();
        return (int) ((anchor.getY() + params.height - getY()) / 2f);
    }

    private int horizontalGap(StartDot anchor) {
        ViewGroup.LayoutParams params = anchor.getLayoutParams();
        return (int) ((anchor.getX() + params.width - getX()) / 2f);
    }

    /**
     * Only this dot's top-left corner is tested against the anchor's layout bounds, and an anchor
     * with the same index never counts as overlapping.
     */
    private boolean overlaps(StartDot anchor) {
        ViewGroup.LayoutParams params = anchor.getLayoutParams();
        return getIndex() != anchor.getIndex()
                && getX() >= anchor.getX() && getX() <= anchor.getX() + params.width
                && getY() >= anchor.getY() && getY() <= anchor.getY() + params.height;
    }

    /**
     * Grows the view by the padding on every side and shifts it up and left by the same amount so
     * the image stays put; padding 10 turns a 40 by 40 dot at (100, 100) into 60 by 60 at (90,
     * 90).
     */
    public void addPadding() {
        int padding = dotPadding;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width += 2 * padding;
        params.height += 2 * padding;
        setX(getX() - padding);
        setY(getY() - padding);
        setPadding(padding, padding, padding, padding);
    }

    public void clearAnswer() {
        if (selectedAnswers != null) {
            selectedAnswers.clear();
        }
    }

    /**
     * Removes the line to every end dot by array position, selected or not, because a rebuilt Line
     * equals the stored one.
     */
    public void clearLines() {
        if (endDots != null && endDots.length > 0) {
            for (int i = 0; i < endDots.length; ++i) {
                quizView.removeLine(getLine(i));

            }
            quizView.invalidate();
            quizView.updateAnswer(quizView.getAnswer());
        }
    }

    public String getAnswer() {
        return QuizAnswers.serializeCDQOption(getIndex(), selectedAnswers);
    }

    public EndDot getEndDotFromIndex(int index) {
        for (EndDot curDot : endDots) {
            if (curDot.getIndex() == index) {
                return curDot;
            }
        }
        return null;
    }

    public Line getLine(int i) {
        if (endDots != null && endDots.length > i) {
            return createLine(endDots[i].getCenter());
        }
        return null;
    }

    public boolean hasAnswer() {
        return selectedAnswers != null && selectedAnswers.size() > 0;
    }

    public boolean hasSelect(int index) {
        return selectedAnswers != null && selectedAnswers.get(index, false);
    }

    /**
     * Needs setCorrectAnswer first. The selection must match the correct list in size and contain
     * each of its entries: correct {2, 4} passes for {2, 4} and fails for {2} or {2, 5}.
     */
    public boolean isCorrect() {
        boolean correct = correctIndices.size() == selectedAnswers.size();
        if (correct) {
            for (Integer correctIndice : correctIndices) {
                if (correctIndice != null) {
                    Boolean value = selectedAnswers.get(correctIndice);
                    if (value == null || !value) {
                        correct = false;
                        break;
                    }
                }
            }
        }
        return correct;
    }

    @Override
    public void onClick(View v) {
        selectedAnswers = new SparseBooleanArray();
        clearLines();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean hasActions = false;

        // Masking keeps only the action kind, so pointer bits cannot hide a down, move or up; a
        // cancel runs the same end step as a release.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                hasActions = onDragStart(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                hasActions = onDragMove(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                hasActions = onDragEnd(event);
                break;
            }
        }

        // Each handler returns false, so the view's own touch handling still receives every event
        // and can report the tap that onClick handles.
        return hasActions;
    }

    /**
     * For each overlapping anchor, this dot gives up half the overlap on the axis with the smaller
     * gap by moving its top or left edge. A tie shrinks the width.
     */
    public void resolveCollision(StartDot[] anchors) {
        for (StartDot anchor : anchors) {
            if (overlaps(anchor)) {
                int vGap = verticalGap(anchor);
                int hGap = horizontalGap(anchor);
                if (vGap < hGap) {
                    shrinkHeight(vGap);
                } else {
                    shrinkWidth(hGap);
                }
            }
        }
    }

    /**
     * Clears the user's choice and links only the end dots whose index is in the correct list,
     * marking each one selected; this dot is activated only if at least one matches.
     */
    public void revealCorrectAnswer(EndDot[] dots) {
        clearAnswer();
        setSelected(false);
        for (EndDot dot : dots) {
            if (correctIndices.contains(dot.getIndex())) {
                quizView.addLine(createLine(dot.getCenter()));
                selectedAnswers.put(dot.getIndex(), true);
                dot.setSelected(true);
                setActivated(true);
            }
        }
    }

    public void setCorrectAnswer() {
        correctIndices = QuizAnswers.getCDQCorrectAnswer(getQuizData());
    }

    public void setEndDots(EndDot[] dots) {
        endDots = dots;
    }

    /**
     * The given array itself becomes the live selection. A line is added for each true entry that
     * matches an end dot; outside drag mode those dots are also marked selected and this dot
     * activated.
     */
    public void setStoredAnswer(SparseBooleanArray userAnswer) {
        selectedAnswers = userAnswer;
        if (userAnswer != null && userAnswer.size() > 0) {
            for (int i = 0; i < userAnswer.size(); ++i) {
                int index = userAnswer.keyAt(i);
                Boolean answer = userAnswer.get(index);
                if (answer != null && answer) {
                    EndDot dot = getEndDotFromIndex(index);
                    if (dot != null) {
                        quizView.addLine(new Line(getCenter(), dot.getCenter()));
                        if(!dragConnect) {
                            dot.setSelected(true);
                        }
                    }
                }
            }
            if(!dragConnect) {
                setActivated(true);
            }
        }
    }

    /**
     * Line equality uses only coordinates, so the line rebuilt from the two centers removes the
     * one added by the earlier toggle.
     */
    public void toggleEndDot(EndDot dot) {
        int index = dot.getIndex();
        if (selectedAnswers.get(index, false)) {
            quizView.removeLine(createLine(dot.getCenter()));
            selectedAnswers.delete(index);
        } else {
            quizView.addLine(createLine(dot.getCenter()));
            selectedAnswers.put(index, true);
        }
        quizView.invalidate();
        quizView.updateAnswer(quizView.getAnswer());
    }

    /**
     * Moves the top edge down by gap and cuts both the height and the top padding by the same
     * amount, so the image keeps its place.
     */
    private void shrinkHeight(int gap) {
        int padding = dotPadding;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height -= gap;
        setY(getY() + gap);
        setPadding(padding, padding - gap, padding, padding);
    }

    private void shrinkWidth(int gap) {
        int padding = dotPadding;
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width -= gap;
        setX(getX() + gap);
        setPadding(padding - gap, padding, padding, padding);
    }

    /**
     * Event coordinates are relative to this view, so adding its position gives parent
     * coordinates: view x 200 plus touch x 15 gives 215. The preview snaps to a hovered end dot's
     * center and otherwise follows the finger.
     */
    private boolean onDragMove(MotionEvent event) {
        float x = getX() + event.getX();
        float y = getY() + event.getY();
        EndDot closest = findEndDotAt(x, y);
        PointF startPoint = getCenter();
        PointF stopPoint = (closest != null) ? closest.getCenter() : new PointF(x, y);
        quizView.onStartDrag(new Line(startPoint, stopPoint, Line.STYLE_DASHED));
        return false;
    }

    private boolean onDragEnd(MotionEvent event) {
        super.setSelected(false);
        float x = getX() + event.getX();
        float y = getY() + event.getY();
        EndDot target = findEndDotAt(x, y);
        if (target != null) {
            toggleEndDot(target);
        }
        quizView.onStopDrag();
        // Pairs with the QuizDragStartEvent posted in onDragStart.
        EventBus.post(new SyncEvents.QuizDragEndEvent());
        return false;
    }

    private boolean onDragStart(MotionEvent event) {
        super.setSelected(true);
        // The pages stay still for the whole drag. onDragEnd posts the matching end event.
        EventBus.post(new SyncEvents.QuizDragStartEvent());
        return false;
    }

    @NonNull
    private Line createLine(PointF stopPoint) {
        return new Line(getCenter(), stopPoint);
    }

    @Nullable
    private EndDot findEndDotAt(float x, float y) {
        float dist = Float.MAX_VALUE;
        EndDot closest = null;
        for (EndDot dot : endDots) {
            if (dot.isHovered(x, y) && dot.getDistance(x, y) < dist) {
                dist = dot.getDistance(x, y);
                closest = dot;
            }
        }
        return closest;
    }
}
