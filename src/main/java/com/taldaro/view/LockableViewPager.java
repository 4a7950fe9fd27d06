/*
 * ViewPager that pages only while paging is enabled and no zoom, drawing or child-drag flag is
 * set. Through reflection, it swaps the pager's private scroller for a DurationScroller so that
 * setScrollDurationFactor can change its timing.
 */
package com.taldaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class LockableViewPager extends ViewPager {

    private DurationScroller pagingScroller = null;
    /**
     * Paging starts enabled, unlike LockableScrollView, which starts locked.
     */
    private boolean pagingEnabled = true;
    private boolean zoomed = false;
    private boolean drawing = false;
    private boolean childDragging = false;

    public LockableViewPager(Context context) {
        super(context);
        initScroller();
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private boolean isTouchAllowed() {
        return pagingEnabled && !zoomed && !drawing && !childDragging;
    }

    /**
     * Reads the private mScroller and static sInterpolator fields, then installs a
     * DurationScroller that reuses the pager's own interpolator. Any failure is printed and the
     * default scroller stays in place.
     */
    private void initScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            pagingScroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, pagingScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touch is blocked, returning false lets children receive the gesture. Exceptions
        // from the superclass count as not handled.
        if (isTouchAllowed()) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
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

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
        // Enabling paging clears the zoom, drawing and drag flags.
        if (pagingEnabled) {
            zoomed = false;
            drawing = false;
            childDragging = false;
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        // If reflection failed before the scroller was built, this does nothing.
        if (pagingScroller != null) {
            pagingScroller.setScrollDurationFactor(scrollFactor);
        }
    }

    public void setZoom(boolean zoomed) {
        this.zoomed = zoomed;
    }
}
