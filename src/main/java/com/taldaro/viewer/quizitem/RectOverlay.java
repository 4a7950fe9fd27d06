/*
 * Base class for clickable overlay boxes placed on a page from a "Rect" string in parsed quiz
 * data. setData stores the rect and applies it, dividing each coordinate by PageLayout.RATIO to
 * set position and size. The nested Factory picks a subclass by type code and passes it the data.
 */
package com.taldaro.viewer.quizitem;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.taldaro.viewer.PageLayout;

import lib.xmlparser.LObject;

public abstract class RectOverlay extends FrameLayout implements View.OnClickListener {

    public static final int TYPE_FOCUS_BOX = 0;
    public static final int TYPE_EXERCISE_FOCUS = 1;
    public static final int TYPE_EXERCISE_SUBMIT = 2;

    private int pageNumber;
    private String rect;

    public RectOverlay(Context context, int pageNumber) {
        super(context);

        setPageNumber(pageNumber);

        setBackgroundResource(R.drawable.viewer_quiz_group_overlay);
        setOnClickListener(this);
    }

    /**
     * Expects left, top, width and height as comma-separated numbers. For example,
     * "200,100,400,300" with a RATIO of 2 gives position 100,50 and size 200 by 150. A string with
     * fewer than four parts leaves the layout unchanged, and a non-numeric part throws
     * NumberFormatException.
     */
    protected void applyRect(final String rect) {
        if (rect != null && rect.split(",").length >= 4) {
            final String[] tokens = rect.split(",");

            final float left = Float.parseFloat(tokens[0]) / PageLayout.RATIO;
            final float top = Float.parseFloat(tokens[1]) / PageLayout.RATIO;
            // Width and height are truncated to whole pixels after scaling, while the position
            // keeps its fraction.
            final int width = (int) (Float.parseFloat(tokens[2]) / PageLayout.RATIO);
            final int height = (int) (Float.parseFloat(tokens[3]) / PageLayout.RATIO);

            setX(left);
            setY(top);
            setLayoutParams(new FrameLayout.LayoutParams(width, height));
        }
    }

    protected int getPageNumber() {
        return pageNumber;
    }

    protected void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    protected String getRect() {
        return rect;
    }

    /**
     * A null object or a missing Rect keeps the previous rect, which setData then applies again.
     */
    protected void setRect(LObject q) {
        if (q != null && q.getValue("Rect") != null) {
            rect = q.getValue("Rect");
        }
    }

    public void setData(LObject q) {
        setRect(q);
        applyRect(getRect());
    }

    public static class Factory {

        /**
         * An unknown type code yields null, and setData is not called.
         */
        public static RectOverlay create(Context c, int type, int pageNumber, LObject q) {
            RectOverlay o = null;
            switch (type) {
                case TYPE_FOCUS_BOX:
                    o = new FocusLink(c, pageNumber);
                    break;
                case TYPE_EXERCISE_FOCUS:
                    o = new ExerciseLaunchLink(c, pageNumber);
                    break;
                case TYPE_EXERCISE_SUBMIT:
                    o = new ExerciseItem(c, pageNumber);
                    break;
            }

            if (o != null) {
                o.setData(q);
            }
            return o;
        }

        /**
         * Uses the same mapping as create, so callers can get the subclass without building one.
         * An unknown code gives null.
         */
        public static Class getClassType(int type) {
            switch (type) {
                case TYPE_FOCUS_BOX:
                    return FocusLink.class;
                case TYPE_EXERCISE_FOCUS:
                    return ExerciseLaunchLink.class;
                case TYPE_EXERCISE_SUBMIT:
                    return ExerciseItem.class;
            }
            return null;
        }
    }

}
