/*
 * Makes a header view draggable by the finger, keeping it inside a bounds rectangle. The class is
 * the view's touch listener. Touch down records the grab point and the view's position and raises
 * the view above its siblings. Each move adds the finger's offset from the grab point to the
 * position and clamps it to the bounds. Up or cancel compares the position with the one at the
 * last release, and returns true only when it changed by more than the touch slop, so a small
 * movement still counts as a tap. bounds is an empty Rect until setDraggableArea is called.
 */
package com.taldaro.viewer.note;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.taldaro.util.MathUtils;
import com.taldaro.viewer.PageLayout;

abstract public class DraggableNote implements View.OnTouchListener {
    private static final int STATE_DRAGGING = 1001;
    private static final int STATE_IDLE = 1000;

    private Rect bounds;
    private PointF lastTouch;
    private int state = STATE_IDLE;
    private PointF notePosition;
    private PointF previousPosition;
    private View view;
    /**
     * The default of 30 is always replaced in the constructor by the system's scaled touch slop.
     */
    private int touchSlop = 30;

    public DraggableNote(View noteheader, int x, int y) {
        touchSlop = ViewConfiguration.get(noteheader.getContext()).getScaledTouchSlop();
        // (-1, -1) means no grab point is recorded; onDragging fills it in from the first move if
        // down never set it.
        lastTouch = new PointF(-1, -1);
        notePosition = new PointF(x, y);
        previousPosition = new PointF(x, y);
        bounds = new Rect();

        view = noteheader;
        noteheader.setOnTouchListener(this);

        // The view is placed at no less than 0, but notePosition keeps the raw values, so getNoteX
        // can be negative until a drag start copies the view's real position.
        this.view.setX(Math.max(x, 0));
        this.view.setY(Math.max(y, 0));
    }

    // moves the view to the top of its parent's drawing order
    private void reattachView(View view) {
        if (view == null)
            return;

        // Removing and re-adding the view puts it last among its parent's children, so it is drawn
        // on top. Without a parent, nothing happens.
        ViewGroup container = (ViewGroup) view.getParent();
        if (container != null) {
            container.removeView(view);
            container.addView(view);
        }
    }

    public void disable() {
        if (view != null) {
            // Removing the listener stops dragging; enable puts this same instance back.
            view.setOnTouchListener(null);
        }
    }

    public void enable() {
        if (view != null) {
            view.setOnTouchListener(this);
        }
    }

    public float getNoteX() {
        return notePosition.x;
    }

    public float getNoteY() {
        return notePosition.y;
    }

    public PointF getPosition() {
        // Returns the live object, so changing it moves the stored position. Each drag start also
        // replaces it with a new object, and a PointF obtained earlier then stops tracking the
        // note.
        return notePosition;
    }

    public void onDragEnd(MotionEvent event) {
        state = STATE_IDLE;
        // A fresh sentinel, so the next drag records its own grab point.
        lastTouch = new PointF(-1, -1);
    }

    public void onDragStart(View view, MotionEvent event) {
        state = STATE_DRAGGING;
        lastTouch.x = event.getX();
        lastTouch.y = event.getY();
        // Starts from where the view actually is, not from the last stored position.
        notePosition = new PointF(view.getX(), view.getY());
        reattachView(view);
    }

    public void onDragging(View view, MotionEvent event) {
        if (lastTouch.x == -1 && lastTouch.y == -1) {
            lastTouch.x = event.getX();
            lastTouch.y = event.getY();
        }

        // Event coordinates are relative to the view, which follows the finger, so the offset from
        // the fixed grab point is the movement since the last frame. For example, grab at 10 and
        // finger at 15 gives +5; the view shifts 5, so a further 5 of movement again reads 15.
        notePosition.x += event.getX() - lastTouch.x;
        notePosition.y += event.getY() - lastTouch.y;
        // Subtracting the view's size keeps the whole view inside the bounds, not just its
        // top-left corner.
        notePosition.x = MathUtils.range(bounds.left, notePosition.x, bounds.right - this.view.getWidth());
        notePosition.y = MathUtils.range(bounds.top, notePosition.y, bounds.bottom - this.view.getHeight());

        view.setX(notePosition.x);
        view.setY(notePosition.y);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean hasMoved = false;
        // The action is not masked, so secondary-pointer actions fall through to default.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDragStart(view, motionEvent);
                view.setActivated(true);

                break;

            case MotionEvent.ACTION_MOVE:
                // Move events only drag after a down event has set the dragging state.
                if (state == STATE_DRAGGING)
                    onDragging(view, motionEvent);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // hasMoved runs on every release, even when no drag was in progress, so
                // previousPosition is always refreshed.
                hasMoved = hasMoved();
                if (state == STATE_DRAGGING)
                    onDragEnd(motionEvent);

                view.setActivated(false);
                break;

            default:
                break;
        }

        // Down and move return false. A release returns true only after a real move, which
        // consumes the event and keeps the view's click from firing.
        return hasMoved;
    }

    public void setDraggableArea(boolean isLeftPage, int pagePerView, int width, int height) {
        switch (pagePerView) {
            // For a single page, the bounds are the page width and height inset by the margins on
            // both sides.
            case 1: { // single page, bounds = page margin
                bounds.left = PageLayout.MARGIN_LEFT;
                bounds.top = PageLayout.MARGIN_TOP;
                bounds.right = width - PageLayout.MARGIN_LEFT;
                bounds.bottom = height - PageLayout.MARGIN_TOP;

                break;
            }

            // For two pages, only the left page is shifted by the left margin, and the height runs
            // from the top margin. Any other pagePerView value leaves the bounds as they were.
            case 2: { // dual page
                bounds.top = PageLayout.MARGIN_TOP;
                bounds.bottom = bounds.top + height;

                if (isLeftPage) {
                    bounds.left = PageLayout.MARGIN_LEFT;
                    bounds.right = bounds.left + width;
                } else {
                    bounds.left = 0;
                    bounds.right = width;
                }

                break;
            }
        }
    }

    private boolean hasMoved() {
        boolean hasMoved = false;
        // For example, with a touch slop of 24, a shift of 20 in x and 30 in y is a move; 20 and
        // 20 is not. The comparison is always against the previous release, not the drag start.
        if (Math.abs(notePosition.x - previousPosition.x) > touchSlop
                || Math.abs(notePosition.y - previousPosition.y) > touchSlop) {
            hasMoved = true;
        }

        previousPosition.x = notePosition.x;
        previousPosition.y = notePosition.y;

        return hasMoved;
    }

}
