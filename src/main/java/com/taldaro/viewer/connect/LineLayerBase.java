/*
 * Keeps a list of lines and draws each one with one of two paints, picked by the line's style.
 * Both paints share the same color and a 3.5 stroke width; the dashed one alternates 5 on and 5
 * off.
 */
package com.taldaro.viewer.connect;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import java.util.ArrayList;

public abstract class LineLayerBase {

    private ArrayList<Line> lines;
    private Paint solidPaint;
    private Paint dashedPaint;

    public LineLayerBase() {
        lines = new ArrayList<>();

        solidPaint = new Paint();
        solidPaint.setColor(Color.argb(0xFF, 0x20, 0x20, 0x20));
        solidPaint.setStrokeWidth(3.5f);
        solidPaint.setAntiAlias(true);
        solidPaint.setDither(true);
        solidPaint.setStyle(Paint.Style.STROKE);

        dashedPaint = new Paint();
        dashedPaint.setColor(Color.argb(0xFF, 0x20, 0x20, 0x20));
        dashedPaint.setStrokeWidth(3.5f);
        dashedPaint.setAntiAlias(true);
        dashedPaint.setDither(true);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setPathEffect(new DashPathEffect(new float[] {5, 5}, 0));
    }

    protected Paint getPaint(Line line) {
        return line.style == Line.STYLE_SOLID ? solidPaint : dashedPaint;
    }

    /**
     * A line equal to a stored one is skipped, and equality ignores style, so adding a dashed copy
     * of a stored solid line leaves the solid one in place.
     */
    public void addLine(Line line) {
        if (lines != null && !lines.contains(line)) {
            lines.add(line);
        }
    }

    public void clear() {
        lines.clear();
    }

    public void draw(Canvas canvas) {
        for (Line line : lines) {
            canvas.drawPath(line.getPath(), getPaint(line));
        }
    }

    /**
     * Removes the first stored line with the same four coordinates.
     */
    public void removeLine(Line line) {
        if (lines != null) {
            lines.remove(line);
        }
    }
}
