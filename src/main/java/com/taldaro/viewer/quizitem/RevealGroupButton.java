/*
 * An image button for a group of quizzes. setData places the button from the group's revealanswer
 * child and computes hitRect from the group rectangle. A tap reveals the correct answer of each
 * QuizView sibling in the same parent that lies fully inside hitRect, reports hasCorrectAnswer,
 * and has no Scorable attribute or has Scorable "true". These reveals run in one store
 * transaction, and the button then hides. While attached, it listens for single-quiz reveal events
 * and hides once every quiz in the rectangle is correct.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.taldaro.db.AnsweredQuizStore;
import com.taldaro.device.ScreenUtils;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.layer.QuizRect;

import lib.xmlparser.LObject;

public class RevealGroupButton extends ImageView implements View.OnClickListener {
    private RectF hitRect;

    public RevealGroupButton(Context context) {
        super(context);

        int padding = ScreenUtils.dpToPx(context, 2);
        setAdjustViewBounds(true);
        setPadding(padding, padding, padding, padding);
        setImageResource(R.drawable.viewer_quiz_reveal_group);
        setOnClickListener(this);
    }

    private ViewGroup getQuizLayer() {
        ViewParent p = getParent();
        return p != null && p instanceof ViewGroup ? (ViewGroup) p : null;
    }

    /**
     * Only QuizView children wholly inside hitRect are checked; a group with no such child counts
     * as all correct.
     */
    public boolean isAllCorrect(ViewGroup layer) {
        boolean allCorrect = true;
        int childCount = layer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = layer.getChildAt(i);
            if (child instanceof QuizView) {
                QuizView quiz = (QuizView) child;
                if (quiz.isInRect(hitRect) && !quiz.isCorrect()) {
                    allCorrect = false;
                }
            }
        }
        return allCorrect;
    }

    @com.squareup.otto.Subscribe
    public void onAnswerRevealed(QuizState.QuizAnswerReveal event) {
        ViewGroup quizLayer = getQuizLayer();
        if (quizLayer != null && isAllCorrect(quizLayer)) {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    /**
     * reveals the correct answers of the quizzes in this group within one DB transaction.
     */
    @Override
    public void onClick(View v) {
        ViewGroup quizLayer = getQuizLayer();
        if (quizLayer != null) {
            // Wraps each quiz's updateDBAnswer from the reveal loop in one store transaction.
            AnsweredQuizStore.getInstance(getContext()).beginTransaction();
            int childCount = quizLayer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = quizLayer.getChildAt(i);
                if (child instanceof QuizView) {
                    QuizView quiz = (QuizView) child;
                    if (quiz.hasCorrectAnswer() &&
                        (!quiz.hasScorable() || quiz.isScorable())) {
                        if (quiz.isInRect(hitRect)) {
                            // false stops each quiz from posting QuizAnswerReveal, so
                            // onAnswerRevealed is not driven by this loop.
                            quiz.onRevealCorrectAnswer(/* from tap */false);
                        }
                    }
                }
            }
            AnsweredQuizStore.getInstance(getContext()).endTransaction(true);
        }
        // Hides the button even when it has no parent layer.
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    public void setData(LObject xml, QuizRect.PageTransform pageTransform, int contentHeight, int contentWidth) {
        // Without a revealanswer child nothing is set, and hitRect stays null.
        LObject revealLink = xml.getChildObject("revealanswer");
        if (revealLink != null) {
            QuizRect revealLinkRect = new QuizRect(revealLink, pageTransform);
            QuizRect groupRect = new QuizRect(xml, pageTransform);
            if (revealLinkRect.isValid()) {
                revealLinkRect.setLayout(this);
            }

            // add input position and page origin to calculate viewport position.
            hitRect = new RectF();
            // contentHeight shifts y and contentWidth shifts x; note the argument order. For
            // example, a group at x=100, y=40 with contentWidth 20 and contentHeight 10 gives left
            // 120 and top 50. Negative edges are clamped to 0, and right and bottom are measured
            // from the clamped edges, so the size is kept.
            hitRect.top = Math.max(0, groupRect.y + contentHeight);
            hitRect.left = Math.max(0, groupRect.x + contentWidth);
            hitRect.right = hitRect.left + groupRect.w;
            hitRect.bottom = hitRect.top + groupRect.h;
        }
    }
}
