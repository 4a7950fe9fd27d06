/*
 * ScrollView that scrolls only while scrolling is enabled and no zoom, drawing or child-drag flag
 * is set. When touch is blocked, the view neither intercepts nor consumes events, so children get
 * them instead. Callers set these flags from outside.
 */
package com.taldaro.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;


public class LockableScrollView extends ScrollView {

    private boolean scrollEnabled = false;
    private boolean zoomed = false;
    private boolean drawing = false;
    private boolean childDragging = false;

    public LockableScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Scrolling requires all four conditions together. Any single flag blocks it.
     */
    private boolean isTouchAllowed() {
        return scrollEnabled && !zoomed && !drawing && !childDragging;
    }

    /**
     * Without attrs, or without enableScroll in XML, scrolling stays disabled.
     */
    public void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockableScrollView);
        scrollEnabled = a.getBoolean(R.styleable.LockableScrollView_enableScroll, false);
        a.recycle();
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the superclass is printed and treated as not handled.
        if (isTouchAllowed()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isTouchAllowed()) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setChildDragging(boolean dragging) {
        this.childDragging = dragging;
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    /**
     * Enabling scrolling clears the other flags, so it takes effect immediately. Disabling leaves
     * those flags as they were.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        if (scrollEnabled) {
            zoomed = false;
            drawing = false;
            childDragging = false;
        }
    }

    public void setZoom(boolean zoomed) {
        this.zoomed = zoomed;
    }
}
