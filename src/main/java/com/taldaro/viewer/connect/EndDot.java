/*
 * Target dot for a connection that shows the end-dot image and tells whether a touch point is
 * close enough to snap to it.
 */
package com.taldaro.viewer.connect;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.taldaro.util.MathUtils;

public class EndDot extends BaseDot {

    public EndDot(Context context) {
        super(context);
        setImageResource(R.drawable.viewer_cdq_end_dot_bg);
    }

    public int getDistance(float x, float y) {
        PointF center = getCenter();
        return MathUtils.getDistance(center.x, center.y, x, y);
    }

    /**
     * Grows the cached rect by the padding dimension on each side and tests strictly, so with left
     * 100 and padding 8 a point at x 92 is outside.
     */
    public boolean isHovered(float x, float y) {
        float padding = getResources().getDimension(R.dimen.quiz_cdq_end_dot_padding);

        RectF rectF = getRect();
        RectF newRect = new RectF(rectF.left - padding, rectF.top - padding,
                rectF.right + padding, rectF.bottom + padding);
        return newRect.left < x && newRect.right > x && newRect.top < y && newRect.bottom > y;
    }
}
