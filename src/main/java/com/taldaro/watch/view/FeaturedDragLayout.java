/*
 * Keeps a header at the bottom of the layout that can be dragged or tapped upward to reveal a list
 * of fixed height below it. ViewDragHelper moves dragView between collapsedTop and expandedTop;
 * onViewPositionChanged records dragTop and slideOffset and requests layout, and onLayout then
 * places dragView at dragTop clamped to that range. computeScroll drives the settle animation
 * started by settleAt. isExpanded, set on a tap or a release, decides how touches are hit-tested
 * and whether the more label shows. Children are looked up by id in onFinishInflate, and measure
 * and layout rely on them.
 */
package com.taldaro.watch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.taldaro.travalloon.R;

public class FeaturedDragLayout extends ViewGroup {

    private static final String TAG = "FeaturedDragLayout";

    private static final int STATE_EXPANDED = 1;
    private static final int STATE_COLLAPSED = 0;

    private View dragView;
    private View headerView;
    private View titleView;
    private View moreView;
    private View listView;

    private ViewDragHelper dragHelper;

    private int slideRange;
    /**
     * Fraction open: 0 at collapsedTop, 1 at expandedTop.
     */
    private float slideOffset;

    private int expandedTop = 0;
    private int collapsedTop = 0;

    /**
     * -1 means no drag has happened, so onLayout places the panel collapsed.
     */
    private int dragTop = -1;
    private float sx, sy;

    private boolean isExpanded = false;

    private int listHeight;

    public FeaturedDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
        listHeight = (int) getResources().getDimension(R.dimen.watch_home_featured_list_height);
    }


    @Override
    public void computeScroll() {
        // Called each frame; continueSettling(true) moves the view one step and returns true until
        // it arrives, so invalidation is posted again.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dragView = findViewById(R.id.watch_featured_wrapper);

        headerView = findViewById(R.id.watch_home_featured_wrapper);
        titleView = findViewById(R.id.tv_watch_home_featured);
        moreView = findViewById(R.id.tv_watch_home_featured_more);
        listView = findViewById(R.id.watch_home_featured_list);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // On up or cancel the helper is reset and the gesture is not intercepted, so children
        // still get their taps.
        if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
            dragHelper.cancel();
            return false;
        }

        return dragHelper.shouldInterceptTouchEvent(ev);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example with height 600, header 100, list 400: collapsedTop 500, expandedTop 100,
        // slideRange 400, which always equals listHeight.
        collapsedTop = getHeight() - headerView.getMeasuredHeight();
        expandedTop = collapsedTop - listHeight;
        slideRange = collapsedTop - expandedTop;

        int h = headerView.getMeasuredHeight();
        int topPadding = headerView.getPaddingTop();

        int top;
        if (dragTop < 0) {
            top = collapsedTop;
        } else {
            // A dragTop of 50 with expandedTop 100 is clamped to 100, so the panel never leaves
            // its range.
            top = Math.max(dragTop, expandedTop);
            top = Math.min(collapsedTop, top);
        }
        dragView.layout(0, top, r, top + h + listHeight);

        headerView.layout(0, 0, headerView.getMeasuredWidth(), h);

        titleView.layout(0, topPadding, titleView.getMeasuredWidth(), topPadding + titleView.getMeasuredHeight());
        moreView.layout(r - moreView.getMeasuredWidth(), topPadding, r, topPadding + moreView.getMeasuredHeight());

        listView.layout(0, h, r, h + listHeight);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Measured height is header plus list, whatever the panel's position.
        int height = headerView.getMeasuredHeight() + listView.getMeasuredHeight();
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        dragHelper.processTouchEvent(ev);

        float x = ev.getX();
        float y = ev.getY();

        boolean isUnder;
        if (isExpanded) {
            isUnder = dragHelper.isViewUnder(headerView, (int) x, (int) y);
        } else {
            // When collapsed, the hit test uses getHeight() minus y instead of y.
            isUnder = dragHelper.isViewUnder(headerView, (int) x, getHeight() - (int) y);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                sx = x;
                sy = y;
                break;
            case MotionEvent.ACTION_UP:
                float dx = x - sx;
                float dy = y - sy;
                int dragSlop = dragHelper.getTouchSlop();
                // A tap is movement under the touch slop over the header, e.g. slop 8 and a move
                // of 5 by 5 gives 50 < 64; it opens the panel if slideOffset is at most 0.1,
                // otherwise closes it.
                if (dx * dx + dy * dy < dragSlop * dragSlop && isUnder) {
                    smoothSlideViewTo(slideOffset <= 0.1f);
                }
                break;
        }

        // Returning false for ACTION_DOWN stops this method from getting the rest of that gesture.
        return isUnder;
    }


    public void smoothSlideViewTo(boolean isExpand) {
        // isExpanded changes before the animation starts, so hit-testing switches at once.
        isExpanded = isExpand;

        int top = isExpand ? expandedTop : collapsedTop;
        settleAt(top);
        moreView.setVisibility(isExpand ? VISIBLE : GONE);
    }


    private void settleAt(int top) {
        if (dragHelper.smoothSlideViewTo(dragView, dragView.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(FeaturedDragLayout.this);
        }
    }


    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.min(Math.max(top, expandedTop), collapsedTop);
        }


        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            dragTop = top;
            // Example: collapsedTop 500, slideRange 400 and top 300 give (500 - 300) / 400 = 0.5.
            slideOffset = (float) (collapsedTop - top) / slideRange;

            requestLayout();
        }


        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top;

            // A downward fling closes unless over 0.9 open, an upward fling opens unless under
            // 0.1, and a release with no vertical speed snaps to whichever end is nearer the
            // midpoint.
            if (yvel > 0) {
                top = slideOffset > 0.9f ? expandedTop : collapsedTop;
            } else if (yvel < 0) {
                top = slideOffset < 0.1f ? collapsedTop : expandedTop;
            } else {
                top = dragView.getTop() < expandedTop + slideRange * 0.5f ? expandedTop : collapsedTop;
            }

            isExpanded = top == expandedTop;
            moreView.setVisibility(isExpanded ? VISIBLE : GONE);

            settleAt(top);
        }


        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only dragView can be dragged; touches on any other child are not captured.
            return child == dragView;
        }
    }
}
