/*
 * Image view for a quiz dot that takes its position and size from a parsed layer object and a page
 * transform. The cached layer rectangle feeds the center and size getters that other dot classes
 * use as line endpoints.
 */
package com.taldaro.viewer.connect;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatImageView;

import com.taldaro.viewer.layer.QuizRect;

import lib.xmlparser.LObject;

public abstract class BaseDot extends AppCompatImageView {

    private int index;

    public LObject getQuizData() {
        return quizData;
    }

    private LObject quizData;

    private RectF rect;

    public BaseDot(Context context) {
        super(context);
    }

    /**
     * The view is laid out only when the layer is valid, but the rectangle is cached either way.
     */
    protected void applyLayer(LObject obj, QuizRect.PageTransform pageTransform) {
        QuizRect layer = new QuizRect(obj, pageTransform);
        if (layer.isValid()) {
            layer.setLayout(this);
        }
        rect = layer.getRectF();
    }

    public PointF getCenter() {
        PointF center = new PointF();
        center.x = rect.left + rect.width() / 2f;
        center.y = rect.top + rect.height() / 2f;
        return center;
    }

    public float getDotHeight() {
        return rect != null ? rect.height() : 0f;
    }

    public float getDotWidth() {
        return rect != null ? rect.width() : 0f;
    }

    public int getIndex() {
        return index;
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * Tests the view's current bounds, shifted by the margins, against the given rectangle rather
     * than the cached layout rect.
     */
    public boolean isInRect(RectF rect, int marginX, int marginY) {
        float left = getX() + marginX;
        float top = getY() + marginY;
        return rect.contains(left, top, left + getWidth(), top + getHeight());
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * If Index is not a number, the layout stays applied but the index is unchanged and the quiz
     * data is not kept.
     */
    public void setQuizData(LObject data, QuizRect.PageTransform pageTransform) {
        try {
            applyLayer(data, pageTransform);
            setIndex(Integer.parseInt(data.getValue("Index")));
            quizData = data;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
