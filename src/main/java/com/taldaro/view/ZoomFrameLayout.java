/*
 * Abstract FrameLayout holding the shared zoom machinery: scale bounds and touch-state constants,
 * helpers for finger distance and midpoint, and scale application with optional animation.
 * Subclasses supply touchDown, pointerDown, drag and pinch. startZoom and stopZoom lock and unlock
 * any LockableScrollView and LockableViewPager ancestors and notify a ZoomListener. Ancestors are
 * looked up only from onFinishInflate, so parents get locked only for views inflated from XML.
 */
package com.taldaro.view;


import com.taldaro.travalloon.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;


public abstract class ZoomFrameLayout extends FrameLayout {

    /**
     * Static and mutable: each instance constructed with attributes rewrites ZOOM_SCALE_MAX, so
     * the last one built sets the maximum for all instances.
     */
    public static float ZOOM_SCALE_MIN = 1.0f;
    public static float ZOOM_SCALE_MAX = 2.5f;

    protected final static int MODE_RESET = 700;
    protected final static int MODE_PINCH = 701;
    protected final static float PINCH_THRESHOLD = 5f;

    protected final static int STATE_NONE = 0;
    protected final static int STATE_ONE_FINGER = 1;
    protected final static int STATE_TWO_FINGER = 2;

    private LockableScrollView scroller;
    private LockableViewPager viewPager;

    /**
     * Time of the last startZoom, used to hold off stopZoom for 300 ms after an unanimated scale.
     */
    protected long lastZoomTime = System.currentTimeMillis();
    private ZoomListener zoomListener;

    /**
     * Only grows: it is raised to the zoom_scale_max integer resource when that is larger, and
     * serves as the default for maxZoomLevel.
     */
    protected static float defaultMaxZoom = 2.5f;

    public ZoomFrameLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            float zoomScaleMax = context.getResources().getInteger(R.integer.zoom_scale_max);
            if (zoomScaleMax > defaultMaxZoom) {
                defaultMaxZoom = zoomScaleMax;
            }

            TypedArray customAttr = context.obtainStyledAttributes(attrs, R.styleable.PinchZoomLayout);
            ZOOM_SCALE_MAX = customAttr.getFloat(R.styleable.PinchZoomLayout_maxZoomLevel, defaultMaxZoom);
            customAttr.recycle();
        }
    }

    public boolean getEnabled(final Context context, final AttributeSet attrs) {
        // Defaults to true, also when attrs is null.
        boolean enabled = true;
        if (attrs != null) {
            TypedArray customAttr = context.obtainStyledAttributes(attrs, R.styleable.PinchZoomLayout);
            enabled = customAttr.getBoolean(R.styleable.PinchZoomLayout_handleEvent, true);
            customAttr.recycle();
        }
        return enabled;
    }

    public void setOnZoomListener(final ZoomListener listener) {
        this.zoomListener = listener;
    }

    protected abstract void touchDown(final MotionEvent event);
    protected abstract void pointerDown(final MotionEvent event);
    protected abstract void drag(final MotionEvent event);
    protected abstract void pinch(final MotionEvent event);

    public LockableScrollView getScroller() {
        return scroller;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Posted so the walk runs once the view is attached; it continues to the root, so for each
        // type the outermost matching ancestor wins.
        super.post(() -> {
            ViewParent parent = getParent();
            while (parent != null) {
                if (parent instanceof LockableViewPager) {
                    viewPager = (LockableViewPager) parent;
                }
                if (parent instanceof LockableScrollView) {
                    scroller = (LockableScrollView) parent;
                }
                parent = parent.getParent();
            }
        });
    }

    protected void startZoom() {
        if (scroller != null) {
            scroller.setZoom(true);
        }

        if (viewPager != null) {
            viewPager.setZoom(true);
        }

        if (zoomListener != null) {
            zoomListener.onStartZoom();
        }

        // Updated on every start, including the start of each pinch and each zoom-in animation.
        lastZoomTime = System.currentTimeMillis();
    }

    protected void stopZoom() {
        if (scroller != null) {
            scroller.setZoom(false);
        }

        if (viewPager != null) {
            viewPager.setZoom(false);
        }

        if (zoomListener != null) {
            zoomListener.onStopZoom();
        }
    }

    @SuppressLint("FloatMath")
    protected float pinchDistance(final MotionEvent event) {
        float pinchDist = 0f;

        if (event.getPointerCount() >= 2) {
            float x = (event.getX(0) - event.getX(1));
            float y = (event.getY(0) - event.getY(1));
            // Distance between pointers 0 and 1, e.g. (0, 0) and (30, 40) give 50; fewer than two
            // pointers give 0.
            pinchDist = (float) Math.sqrt(x * x + y * y);
        }

        return pinchDist;
    }

    protected PointF midPoint(final MotionEvent event) {
        PointF midPoint = new PointF(0, 0);

        if (event.getPointerCount() >= 2) {
            // The same pointers give (15, 20); fewer than two pointers give (0, 0).
            midPoint.set(
                    ((event.getX(0) + event.getX(1)) / 2),
                    ((event.getY(0) + event.getY(1)) / 2)
            );
        }

        return midPoint;
    }

    protected void animateScale(final Float scale, boolean animated) {
        if (animated) {
            // Animates from the current X scale to the target over 240 ms.
            ValueAnimator animator = ValueAnimator.ofFloat(getScaleX(), scale);
            animator.setDuration(240);

            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Parents lock as a zoom in starts and unlock only after a zoom out finishes,
                    // so they stay locked throughout either animation.
                    if (scale != ZOOM_SCALE_MIN) {
                        startZoom();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (scale == ZOOM_SCALE_MIN) {
                        stopZoom();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) { }

                @Override
                public void onAnimationRepeat(Animator animation) { }

            });

            animator.addUpdateListener(valueAnimator -> {
                float value = (float) valueAnimator.getAnimatedValue();
                setScaleX(value);
                setScaleY(value);
            });

            animator.start();
        }
        else {
            // Example: with startZoom at 0 ms, a pinch step at the minimum at 100 ms keeps parents
            // locked, while the same step at 400 ms unlocks them.
            if (scale == ZOOM_SCALE_MIN && (System.currentTimeMillis() - lastZoomTime) > 300) {
                stopZoom();
            }

            setScaleX(scale);
            setScaleY(scale);
        }
    }

    /**
     * Notified by startZoom and stopZoom, which may call it repeatedly during one gesture.
     */
    public interface ZoomListener {
        void onStartZoom();
        void onStopZoom();
    }

}
