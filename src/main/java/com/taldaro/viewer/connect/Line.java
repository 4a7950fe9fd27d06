/*
 * Straight segment between two points with a solid or dashed style, used as the unit that line
 * layers store, compare and draw.
 */
package com.taldaro.viewer.connect;

import android.graphics.Path;
import android.graphics.PointF;

public class Line {

    public static final int STYLE_DASHED = 2;
    public static final int STYLE_SOLID = 1;
    public float endX;
    public float endY;
    public int style;
    public float startX;
    public float startY;

    public Line(float startX, float startY, float endX, float endY, int style) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.style = style;
    }

    /**
     * Only the four coordinates count, so a solid line and a dashed line with the same ends are
     * equal, which lets a layer find and remove a line rebuilt from the same points whatever its
     * style; a line with its ends swapped is not equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null && obj instanceof Line) {
            Line compare = (Line) obj;
            equals = startX == compare.startX && startY == compare.startY
                    && endX == compare.endX && endY == compare.endY;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new float[]{startX, startY, endX, endY});
    }

    public Path getPath() {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    public Line(PointF start, PointF stop) {
        this(start, stop, STYLE_SOLID);
    }

    public Line(PointF start, PointF stop, int style) {
        startX = start.x;
        startY = start.y;
        endX = stop.x;
        endY = stop.y;
        this.style = style;
    }

    /**
     * A connected pair draws solid and an unconnected one dashed.
     */
    public Line(PointF start, PointF stop, boolean connected) {
        this(start, stop, connected ? STYLE_SOLID : STYLE_DASHED);
    }
}
