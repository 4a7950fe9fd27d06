/*
 * Sends every scroll position change to the registered listeners and can turn scrolling off.
 * Scrolling is set through setScrollEnable or by ImmersiveHolder events on EventBus, which turn it
 * off while immersive mode is on. It listens to EventBus only while attached to a window. When
 * off, it neither intercepts child touches nor accepts new gestures.
 */
package com.taldaro.dashboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.taldaro.event.EventBus;
import com.taldaro.m.model.ViewSettings;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ListenableScrollView extends ScrollView {
    private boolean scrollEnabled = true;
    /**
     * Listeners are called in the order they were added; duplicates are allowed and nothing
     * removes them.
     */
    private ArrayList<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

    public ListenableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addScrollListener(ScrollListener scrollListener) {
        scrollListeners.add(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.register(this);
    }

    @Subscribe
    public void onImmersiveModeChanged(ViewSettings.ImmersiveHolder event) {
        scrollEnabled = !event.immersive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, it never intercepts, so drags reach children such as
        // ImmersiveLayout.
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Listeners run after the ScrollView's own handling, so they see the new offsets already
        // applied.
        for (ScrollListener listener : scrollListeners) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is gated: returning false on it means this view gets none of the rest
        // of that gesture, while a gesture that began with scrolling on still passes through to
        // the superclass.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (scrollEnabled) {
                return super.onTouchEvent(ev);
            }
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnabled = enable;
    }

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
