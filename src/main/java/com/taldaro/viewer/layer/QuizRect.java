package com.taldaro.viewer.layer;

import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.taldaro.viewer.focus.FocusArea;

import lib.xmlparser.LObject;

/**
 * Rect read from a quiz object's "x,y,w,h" attribute and scaled into view coordinates. Fields keep
 * -1 if a value cannot be parsed, which isValid reports.
 */
public class QuizRect {
    private static final int COORD_H_INDEX = 3;
    private static final int COORD_W_INDEX = 2;
    private static final String SEPARATOR = ",";
    private static final int COORD_X_INDEX = 0;
    private static final int COORD_Y_INDEX = 1;
    private static final String CHECK_RECT_KEY = "CheckRect";
    private static final String RECT_KEY = "Rect";
    public float x = -1;
    public float y = -1;
    public int w = -1;
    public int h = -1;

    /**
     * Create a rect with Rect or CheckRect attribute.
     *
     * Rect attribute has priority
     *
     * @param lObject parsed quiz object
     * @param ratio to transform coordinates to view's scale
     *
     */
    public QuizRect(LObject lObject, float ratio) {
        String rectKey = getRectName(lObject);

        String rectValue = getRectValue(rectKey, lObject);

        String[] splits = getCoordinates(rectValue);
        if (splits == null) return;
        try {
            // Example: "300,150,90,40" with ratio 2 gives x 150, y 75, w 45, h 20. Width and
            // height are truncated to int. If parsing stops part way, fields parsed earlier keep
            // their values.
            x = Float.parseFloat(splits[COORD_X_INDEX]) / ratio;
            y = Float.parseFloat(splits[COORD_Y_INDEX]) / ratio;
            w = (int) (Float.parseFloat(splits[COORD_W_INDEX]) / ratio);
            h = (int) (Float.parseFloat(splits[COORD_H_INDEX]) / ratio);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Split rect string to coordinate texts
     *
     * @param rectValue raw rect value
     * @return coordinate texts, or null if rectValue is null.
     *
     */
    public static String[] getCoordinates(String rectValue) {
        return rectValue != null ? rectValue.split(SEPARATOR) : null;
    }

    /**
     * Falls back to CheckRect whenever Rect is missing or empty.
     */
    public static String getRectName(LObject lObject) {
        return TextUtils.isEmpty(lObject.getValue(RECT_KEY))
            ? CHECK_RECT_KEY
            : RECT_KEY;
    }

    /**
     * Read the value of the given rect attribute.
     *
     * @param rectKey rect name returned by {@link #getRectName(LObject)}
     * @param lObject lobject to get value from
     * @return rect value, or null if it is empty
     */
    public static String getRectValue(String rectKey, LObject lObject) {
        return TextUtils.isEmpty(lObject.getValue(rectKey))
            ? null
            : lObject.getValue(rectKey);
    }

    public RectF getRectF() {
        RectF rect = new RectF();
        rect.left = x;
        rect.right = rect.left + w;
        rect.top = y;
        rect.bottom = rect.top + h;
        return rect;
    }

    /**
     * Check coordinate value.
     *
     * @return true if coordinate is valid, otherwise false.
     */
    public boolean isValid() {
        // Width and height must be positive; an x or y of zero is allowed.
        return x >= 0 && y >= 0 && w > 0 && h > 0;
    }

    /**
     * Set layout of target view.
     *
     * @param v view to set layout.
     *
     */
    public void setLayout(View v) {
        v.setX(x);
        v.setY(y);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        v.setLayoutParams(params);
    }

    public static class PageTransform {
        public float x = 0;
        public float y = 0;
        public float ratio = 1.f;

        public PageTransform(float ratio) {
            this.x = 0;
            this.y = 0;
            this.ratio = ratio;
        }

        public PageTransform(float ratio, float x, float y) {
            this.x = x;
            this.y = y;
            this.ratio = ratio;
        }

        public PageTransform(FocusArea focusArea) {
            this.x = focusArea.x;
            this.y = focusArea.y;
            this.ratio = focusArea.ratio;
        }
    }

    public QuizRect(LObject lObject, PageTransform transform) {

        String rectKey = getRectName(lObject);

        String rectValue = getRectValue(rectKey, lObject);

        String[] splits = getCoordinates(rectValue);
        if (splits == null) return;
        try {
            // The transform origin is subtracted before scaling, so positions become relative to
            // the focus area. Example: x 500, origin 200, ratio 1.5 gives 200. Width and height
            // are only scaled.
            x = (Float.parseFloat(splits[COORD_X_INDEX]) - transform.x) / transform.ratio;
            y = (Float.parseFloat(splits[COORD_Y_INDEX]) - transform.y) / transform.ratio;
            w = (int) (Float.parseFloat(splits[COORD_W_INDEX]) / transform.ratio);
            h = (int) (Float.parseFloat(splits[COORD_H_INDEX]) / transform.ratio);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public QuizRect(LObject lObject, PageTransform transform, int offsetX, int offsetY) {
        this(lObject, transform);
        // Offsets are added after scaling, so they are in view units.
        x += offsetX;
        y += offsetY;
    }
}
