/*
 * Scales and pans its content with touch: a double tap toggles between the minimum and maximum
 * scale, a two-finger pinch scales around the fingers' midpoint, and a one-finger drag while
 * zoomed moves the view pivot. Events arrive through onInterceptTouchEvent, which watches gestures
 * on their way to children, and through onTouch, which is registered as this view's own listener
 * and consumes them. Both route to the same touchDown, pointerDown, drag and pinch steps, keyed by
 * touchState. Scale is tracked in currentMatrix and baseScale but is shown only through setScaleX,
 * setScaleY and the pivot. The base class locks parent scrolling between startZoom and stopZoom.
 */
package com.taldaro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;

import com.taldaro.util.MathUtils;

@SuppressLint("ClickableViewAccessibility")
public class PinchZoomLayout extends ZoomFrameLayout implements View.OnTouchListener {

    /**
     * Used only for double-tap detection; every event that reaches onTouch is fed to it first.
     */
    private GestureDetector gestureDetector;

    private boolean zoomEnabled = true;
    /**
     * Set by setInterrupt; when true, only interception stops, and onTouch keeps handling events.
     */
    private boolean interrupted = false;

    /**
     * STATE_ONE_FINGER makes ACTION_MOVE drag, STATE_TWO_FINGER makes it pinch, and STATE_NONE
     * ignores moves until the next down event.
     */
    private int touchState = STATE_NONE;
    /**
     * Snapshot of currentMatrix taken at each touch or pointer down, so every pinch step scales
     * from the gesture's start instead of compounding on each move.
     */
    private Matrix startMatrix = new Matrix();
    /**
     * Only its scale entries are read back; the translation added by postScale is never applied to
     * the view.
     */
    private Matrix currentMatrix = new Matrix();

    /**
     * Last finger position of a drag; it is reset after each step, so the pivot moves by
     * incremental deltas.
     */
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance at the latest ACTION_POINTER_DOWN, used as the divisor of the pinch ratio.
     */
    private float startDistance = 1f;

    /**
     * Last scale returned by computeScale; it is averaged with each new pinch scale to damp it.
     */
    private float baseScale = ZOOM_SCALE_MIN;
    private float currentScale = ZOOM_SCALE_MIN;

    /**
     * Pivot in view coordinates; (-1, -1) means unset, so the next pinch anchors it at the
     * fingers' midpoint.
     */
    private PointF pivot = new PointF();

    public PinchZoomLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // The handleEvent attribute, true by default, decides whether this view listens to touches
        // at all.
        zoomEnabled = getEnabled(context, attrs);

        pivot.set(-1, -1);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return onDoubleTapConfirmed(event);
            }

        });

        // To handle events
        setOnTouchListener(zoomEnabled ? this : null );
    }

    /**
     * Called by onDoubleTapConfirmed or pinch.
     * To handle scales for cases (double tap, pinch) like this
     * Default scale: ZOOM_SCALE_MIN
     * Max scale: ZOOM_SCALE_MAX
     * @param mode (MODE_RESET, MODE_PINCH)
     * @return scale
     */
    private float computeScale(final int mode) {
        float scale = ZOOM_SCALE_MIN;

        // Compute scale value
        float[] dataValues = new float[9];
        currentMatrix.getValues(dataValues);

        // Reset mode toggles: at or below the minimum it jumps to ZOOM_SCALE_MAX, otherwise it
        // returns to ZOOM_SCALE_MIN, so 1.0 becomes 2.5 with the default bounds and 1.8 becomes
        // 1.0.
        if (mode == MODE_RESET) {
            scale = currentScale <= ZOOM_SCALE_MIN ? ZOOM_SCALE_MAX : ZOOM_SCALE_MIN;
        }
        else if (mode == MODE_PINCH) {
            // Averages the previous result with the matrix scale, e.g. a baseScale of 1.5 and a
            // matrix scale of 3.0 give 2.25.
            scale = (baseScale + dataValues[Matrix.MSCALE_X]) / 2.0f;
        }

        // Range scale
        scale = MathUtils.range(ZOOM_SCALE_MIN, scale, ZOOM_SCALE_MAX);

        // Apply scale
        dataValues[Matrix.MSCALE_X] = scale;
        // Writing the result back means the startMatrix snapshot taken at the next pointer down
        // starts from the scale actually shown.
        dataValues[Matrix.MSCALE_Y] = scale;
        currentMatrix.setValues(dataValues);

        // Set as base scale
        baseScale = scale;

        return scale;
    }

    @Override
    protected void startZoom() {
        super.startZoom();
        // Every startZoom call, including the one the base class makes when a zoom-in animation
        // starts, leaves the state at STATE_TWO_FINGER.
        touchState = STATE_TWO_FINGER;
    }

    @Override
    protected void drag(final MotionEvent event) {
        // Get ScrollView on the parents
        ScrollView scroller = getScroller();

        // Move pivot
        pivot.x -= event.getX() - startPoint.x;
        // The pivot moves opposite to the finger: with pivot.x at 100, a move from x 50 to 70
        // gives 80, which shifts zoomed content toward the finger.
        pivot.y -= event.getY() - startPoint.y;
        startPoint.set(event.getX(), event.getY());

        // Limit pivot
        if (pivot.x < 0) {
            pivot.x = 0;
        }
        if (pivot.x > getWidth()) {
            pivot.x = getWidth();
        }
        if (pivot.y < 0) {
            // Past the top edge, if the parent ScrollView is scrolled down, the negative overflow
            // scrolls it up by that many pixels before the pivot is clamped.
            if (scroller != null && scroller.getScrollY() > 0) {
                scroller.scrollBy(0, (int) pivot.y);
            }
            pivot.y = 0;
        }
        if (pivot.y > getHeight()) {
            // Past the bottom edge, the parent scrolls down by the overflow, but only while its
            // offset is below this view's height minus the scroller's height.
            if (scroller != null && (getHeight() - scroller.getHeight()) > scroller.getScrollY()) {
                scroller.scrollBy(0, (int) pivot.y - getHeight());
            }
            pivot.y = getHeight();
        }

        // Apply pivot
        setPivotX(pivot.x);
        setPivotY(pivot.y);
    }

    @Override
    protected void pinch(final MotionEvent event) {
        float distance = pinchDistance(event);

        // Moves with the fingers no more than PINCH_THRESHOLD apart are ignored.
        if (distance > PINCH_THRESHOLD) {
            // Ratio of the current to the starting finger distance, e.g. 200 after 100 gives 2.
            float scale = distance / startDistance;

            currentMatrix.set(startMatrix);
            currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);

            currentScale = computeScale(MODE_PINCH);

            // Apply scale
            animateScale(currentScale, false);
        }
    }

    /**
     * Returns to the unzoomed state at once and clears the pivot, matrix and scale history;
     * parents are unlocked only under the same 300 ms rule as any unanimated scale.
     */
    public void disable() {
        pivot.set(-1, -1);
        currentMatrix.reset();
        currentScale = ZOOM_SCALE_MIN;
        baseScale = ZOOM_SCALE_MIN;
        animateScale(ZOOM_SCALE_MIN, false);
    }

    @Override
    protected void touchDown(final MotionEvent event) {
        // Both callers invoke this only when the scale differs from ZOOM_SCALE_MIN, so a single
        // finger pans only a zoomed view.
        startMatrix.set(currentMatrix);
        startPoint.set(event.getX(), event.getY());
        touchState = STATE_ONE_FINGER;
    }

    @Override
    protected void pointerDown(final MotionEvent event) {
        startMatrix.set(currentMatrix);
        midPoint.set(midPoint(event));

        // An unset pivot is anchored at the midpoint; a pivot kept from an earlier zoom is left
        // alone, so the content does not jump.
        if (pivot.x < 0) {
            pivot.set(midPoint);
            setPivotX(pivot.x);
            setPivotY(pivot.y);
        }

        startZoom();
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void handleTouchEventSelf(boolean handleTouch) {
        zoomEnabled = handleTouch;
        setOnTouchListener(handleTouch ? this : null);
    }

    public boolean onDoubleTapConfirmed(MotionEvent event) {
        // The tap point is stored even when zooming out, but it is applied only on zoom in, so a
        // zoom out keeps the previous pivot.
        pivot.set(event.getX(), event.getY());

        // Compute double tap scale
        currentScale = computeScale(MODE_RESET);

        // Apply pivot
        if (currentScale == ZOOM_SCALE_MAX) {
            setPivotX(pivot.x);
            setPivotY(pivot.y);
        }

        // Animate scaling
        animateScale(currentScale, true);

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        if (zoomEnabled && interrupted == false) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    if (currentScale != ZOOM_SCALE_MIN) {
                        touchDown(event);
                    }
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (touchState == STATE_ONE_FINGER) {
                        drag(event);
                        // Returning false lets children keep receiving moves while this view drags
                        // or pinches.
                        return false;
                    }
                    else if (touchState == STATE_TWO_FINGER) {
                        pinch(event);
                        return false;
                    }
                }
                break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance = pinchDistance(event);
                    if (startDistance > PINCH_THRESHOLD) {
                        pointerDown(event);
                    }
                    // Returning true intercepts the gesture: the child gets ACTION_CANCEL and
                    // later events go to onTouch.
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    // Parents stay locked unless the pinch ended at the minimum scale; the state
                    // still resets, so the remaining finger does not drag until a new ACTION_DOWN.
                    if (touchState == STATE_TWO_FINGER && currentScale == ZOOM_SCALE_MIN) {
                        stopZoom();
                    }
                    touchState = STATE_NONE;
                    return true;
                case MotionEvent.ACTION_UP:
                    touchState = STATE_NONE;
                    break;
            }
        }

        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                if (currentScale != ZOOM_SCALE_MIN) {
                    touchDown(event);
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (touchState == STATE_ONE_FINGER) {
                    drag(event);
                }
                else if (touchState == STATE_TWO_FINGER) {
                    pinch(event);
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = pinchDistance(event);
                if (startDistance > PINCH_THRESHOLD) {
                    pointerDown(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchState == STATE_TWO_FINGER && currentScale == ZOOM_SCALE_MIN) {
                    stopZoom();
                }
                // falls through
            case MotionEvent.ACTION_UP:
                touchState = STATE_NONE;
                break;
        }

        // Every event is consumed, unlike interception, which passes moves on.
        return true;
    }

    public void setInterrupt(boolean interrupt) {
        this.interrupted = interrupt;
    }

    @Override
    protected void stopZoom() {
        super.stopZoom();
        // Clearing the pivot lets the next pinch re-anchor at its own midpoint.
        pivot.set(-1, -1);
        touchState = STATE_NONE;
    }

}
