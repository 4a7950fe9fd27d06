/*
 * A button for a memo object on the page, set up in two steps: setData reads the name, index, page
 * index and flags from the parsed object, then decorate places and sizes it from a QuizRect and
 * picks its background by name. Answer-note memos show answered or unanswered art based on NoteDb
 * and switch it when add or delete events arrive for their page and index; audio memos may pulse
 * their alpha. Only these two kinds listen on the event bus, and only while attached.
 */
package com.taldaro.viewer.layer;


import com.taldaro.travalloon.R;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import com.taldaro.db.NoteDb;
import com.taldaro.event.EventBus;
import com.taldaro.viewer.BookConfig;
import com.taldaro.viewer.events.Answers;

import lib.xmlparser.LObject;

/**
 * Sticky Memo object widget.
 *
 */
public class StickyMemo extends androidx.appcompat.widget.AppCompatButton {

    /**
     * Set only by startDimming; stopDimming does nothing before that.
     */
    private ObjectAnimator dimAnimator;
    public int mIndex;
    /**
     * Page index, one less than the page number passed to setData; compared with event.page.
     */
    public int mPage;
    public String mName;
    public boolean mDimming;

    public StickyMemo(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }

    public StickyMemo(Context context) {
        super(context);
    }

    /**
     * Relies on mName from setData, since the switch below picks the background by it.
     */
    public void decorate(LObject lObject, QuizRect rectF) {
        String imgState = lObject.getValue("Icon");
        // Icon is a comma-separated list; audio reads its first field, and the other kinds pass
        // all fields to ButtonStateDrawable.
        String[] splits = imgState.split(",");

        rectF.setLayout(this);

        switch (mName) {
        case "answernote": {
            boolean answered = false;

            if (NoteDb.getInstance(getContext()).isAnswered(
                    BookConfig.BOOK_CODE,
                    mPage,
                    mIndex)) {
                answered = true;
            }

            setBackgroundResource(
                    answered
                            ? R.drawable.memo_sticky_answered
                            : R.drawable.memo_sticky_answer_no);
            break;
        }
        case "audio": {
            // A first icon field of 0 selects the theme's selectable background instead of state
            // art.
            if (Integer.parseInt(splits[0]) == 0) {
                TypedValue outResId = new TypedValue();
                getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outResId, true);
                setBackgroundResource(outResId.resourceId);
            } else {
                setBackgroundDrawable(ButtonStateDrawable.createFromResource(
                        getContext(),
                        mName,
                        splits,
                        rectF.w,
                        rectF.h));
            }
            // Audio memos start pulsing here whatever background was chosen; startDimming does
            // nothing unless dimming is on.
            startDimming();
            break;
        }
        default:
            setBackgroundDrawable(ButtonStateDrawable.createFromResource(
                    getContext(),
                    mName,
                    splits,
                    rectF.w,
                    rectF.h));
        }
    }

    /**
     * Returns 0 when Index is empty or not a number.
     */
    public int getIndex(LObject lObject) {
        try {
            String indexStr = lObject.getValue("Index");
            if (!TextUtils.isEmpty(indexStr)) {
                return Integer.parseInt(indexStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean isDimming() {
        return mDimming;
    }

    @com.squareup.otto.Subscribe
    public void onAnswerNoteAdded(Answers.AnswerNoteAdd event) {
        // Only the memo whose page index and index both match the event changes its art.
        if (mPage == event.page && event.answerId == mIndex) {
            setBackgroundResource(R.drawable.memo_sticky_answered);
        }
    }

    @com.squareup.otto.Subscribe
    public void onAnswerNoteDelete(Answers.AnswerNoteDelete event) {
        if (mPage == event.page && event.answerId == mIndex) {
            setBackgroundResource(R.drawable.memo_sticky_answer_no);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration depends on mName at attach time, so setData has to run before the view is
        // attached for the handlers to fire.
        if ("answernote".equals(mName)
                || "audio".equals(mName)) {
            EventBus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if ("answernote".equals(mName)
                || "audio".equals(mName)) {
            EventBus.unregister(this);
        }
    }

    public void setData(LObject lObject, int pageNumber) {
        super.setTag(lObject);
        mName = lObject.name;
        mIndex = getIndex(lObject);
        mPage = pageNumber - 1;
        mDimming = "on".equals(lObject.getValue("dimming"));

        // Blind mode hides every memo and makes it unclickable; invisible=on only hides it.
        if (BookConfig.BLIND_MODE) {
            setClickable(false);
            setVisibility(GONE);
        }
        String invisible = lObject.getValue("invisible");
        if ("on".equals(invisible)) {
            setVisibility(GONE);
        }
    }

    public void setData(LObject lObject, int pageNumber, QuizRect.PageTransform transform) {
        setData(lObject, pageNumber);
        // The transform shifts and scales the object's rect into view coordinates before
        // decorating.
        decorate(lObject, new QuizRect(lObject, transform));
    }

    public void setData(LObject lObject,
                        int pageNumber,
                        QuizRect.PageTransform transform,
                        int offsetX,
                        int offsetY) {
        setData(lObject, pageNumber);
        // The offsets are added after the transform, in view pixels.
        decorate(lObject, new QuizRect(lObject, transform, offsetX, offsetY));
    }

    public void startDimming() {
        if (mDimming) {
            // Fades from opaque to transparent over 1200 ms and reverses indefinitely, so one full
            // pulse takes 2400 ms.
            dimAnimator = ObjectAnimator.ofFloat(
                    this,
                    "alpha",
                    1.0f,
                    0.0f);
            final long ANIM_DURATION_SINGLE = 1200L;
            dimAnimator.setDuration(ANIM_DURATION_SINGLE);
            dimAnimator.setInterpolator(new AccelerateInterpolator());
            dimAnimator.setRepeatCount(Animation.INFINITE);
            dimAnimator.setRepeatMode(Animation.REVERSE);
            dimAnimator.start();
        }
    }

    public void stopDimming() {
        if (dimAnimator != null) {
            dimAnimator.end();
            // Alpha is set back to 1 after ending so the memo does not stay faded.
            setAlpha(1.0f);
        }
    }
}
