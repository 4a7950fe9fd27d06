/*
 * ListView that slides a supplied toolbar off the top when a gesture ends above where it began,
 * and back down otherwise. setToolbar must be called before the first touch ends, since both
 * animations use the toolbar.
 */
package com.taldaro.mingle.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

public class MingleDetailListView extends ListView {

    private Toolbar toolbar;
    private float lastTouchY;

    public MingleDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void hideToolbar() {
        // Translating by minus the toolbar's bottom edge moves it fully above the top; a toolbar
        // ending at 168 px moves up 168 px.
        toolbar.animate()
                .translationY(-toolbar.getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The down position is taken during interception because a row that consumes the touch
            // keeps the down event from reaching onTouchEvent.
            lastTouchY = event.getRawY();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if ((event.getRawY() - lastTouchY) < 0){
                hideToolbar();
            } else {
                showToolbar();
            }
        }

        return super.onTouchEvent(event);
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void showToolbar() {
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
