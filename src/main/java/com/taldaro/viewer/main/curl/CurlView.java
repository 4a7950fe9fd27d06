package com.taldaro.viewer.main.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the OpenGL page-curl view, which can't run here: it shows the page bitmap it is
 * given and turns to the next or previous page when a single-finger swipe crosses a fifth of its
 * width. No curl is drawn.
 */
public class CurlView extends ImageView {
    private CurlPageProvider pageProvider;
    private int currentIndex;
    private float downX;

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setPageProvider(CurlPageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    /** Shows the page at index; its bitmap arrives through update. */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        if (pageProvider != null) {
            pageProvider.loadPage(index);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void onSingleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float distance = event.getX() - downX;
                if (pageProvider == null || Math.abs(distance) < getWidth() / 5f) {
                    break;
                }
                int next = currentIndex + (distance < 0 ? 1 : -1);
                if (next >= 0 && next < pageProvider.getPageCount()) {
                    currentIndex = next;
                    pageProvider.turnTo(next);
                }
                break;
        }
    }

    public void update(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
