/*
 * Holds the dashboard banner, which the user drags between a collapsed height from resources and
 * an expanded height of the display minus the status and action bars. It watches touches in
 * onInterceptTouchEvent without ever taking them. A drag resizes it and a spacer view and fades
 * two backgrounds, a release either flips or restores the state, and a single tap toggles it. Each
 * state change animates the toolbar, heights and alphas and posts an ImmersiveHolder event.
 * setSpaceHolder, setToolbar and setToolbarBackground must be called before any touch, because the
 * drag and animation code uses those views directly.
 */
package com.taldaro.dashboard.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.MotionEventCompat;

import com.taldaro.device.ScreenUtils;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.ViewSettings;
import com.taldaro.travalloon.R;
import com.taldaro.ui.ResizeAnimation;

import com.squareup.otto.Subscribe;

@SuppressLint("ClickableViewAccessibility")
public class ImmersiveLayout extends RelativeLayout {
    private static final int SCROLL_THRESHOLD = 10;

    private static final float FULL_ALPHA = 1.0f;
    private static final float DIM_ALPHA = 0.6f;
    private static final float ALPHA_RANGE = FULL_ALPHA - DIM_ALPHA;

    /**
     * These are static, so every instance shares them, and each instance's onFinishInflate
     * recomputes them.
     */
    private static int maxHeight;
    private static int minHeight;
    private static int heightRange;
    /**
     * Both defaults are replaced in onFinishInflate; for example, a maxHeight of 1750 gives a
     * toggleThreshold of 250 and a moveSlop of 70.
     */
    private static int toggleThreshold = 300;
    private static int moveSlop = 50;

    private int scrollTop = 0;
    /**
     * Holds the last masked action the interceptor handled; the banner's touch listener reads it.
     */
    private int lastTouchAction = 0;

    private float touchDownY = 0.0f;
    private float lastTouchY = 0.0f;

    private boolean keyboardShown = false;
    private boolean bannerZoomed = false;
    private boolean immersive = false;

    private FrameLayout.LayoutParams ownLayoutParams;
    private LinearLayout.LayoutParams spaceParams;
    private GestureDetector gestureDetector;

    private View bannerBackground;
    private View spaceHolder;
    private View toolbarBackground;

    private Toolbar toolbar;
    private ViewPager banner;

    public ImmersiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context {@link Context} of an activity
     * @return Returns the height of the default display.
     */
    public static int getPreciseHeight(Context context) {
        // The cast requires an Activity context, or it throws ClassCastException.
        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
        return point.y;
    }

    public void incrementHeight(int customSpace) {

        // The height is clamped into [minHeight, maxHeight]; for example, 600 + 150 with a min of
        // 400 and a max of 1700 gives 750, and the spacer is set to the same height.
        ownLayoutParams.height += customSpace;
        ownLayoutParams.height = Math.max(minHeight, ownLayoutParams.height);
        ownLayoutParams.height = Math.min(maxHeight, ownLayoutParams.height);
        spaceParams.height = ownLayoutParams.height;
        setLayoutParams(ownLayoutParams);
        spaceHolder.setLayoutParams(spaceParams);

        EventBus.post(new ViewSettings.ZoomHolder(false));
    }

    public boolean isImmersive() {
        return immersive;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The layout must sit in a FrameLayout, or this cast throws.
        ownLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();

        bannerBackground = findViewById(R.id.dashboard_banner_background);
        banner = (ViewPager) findViewById(R.id.dashboard_banner);
        banner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The interceptor sees each event before the pager and records UP itself. This
                // check therefore passes only on a release the interceptor skipped, and
                // snapImmersive then settles any partial drag.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if ((lastTouchAction == MotionEvent.ACTION_DOWN)
                            || (MotionEvent.ACTION_MOVE == lastTouchAction)) {
                        snapImmersive();
                    }
                }
                // Returning false leaves the touch to the ViewPager, so paging still works.
                return false;
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleImmersive();
                return true;
            }
        });

        // The registration here is matched by unregister in onDetachedFromWindow; EnableHolder
        // events update bannerZoomed.
        EventBus.register(this);
    }

    @Subscribe
    public void onBannerZoomStateChanged(ViewSettings.EnableHolder event) {
        bannerZoomed = event.enable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // For example, on a 2000 px display with 80 px of status bar and 170 px of action bar,
        // maxHeight is 1750.
        maxHeight = getPreciseHeight(getContext())
                - ScreenUtils.getStatusBarHeight(getContext())
                - ScreenUtils.getActionBarHeight(getContext());
        minHeight = (int) getResources().getDimension(R.dimen.dashboard_banner_height);
        heightRange = maxHeight - minHeight;

        moveSlop = maxHeight / 25;
        toggleThreshold = maxHeight / 7;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // scrollTop comes from setScrollTop; once the content has scrolled, or the keyboard is up,
        // drags are left alone.
        if (scrollTop > SCROLL_THRESHOLD || keyboardShown) {
            return false;
        }
        final int action = MotionEventCompat.getActionMasked(ev);

        if (bannerZoomed) {
            return false;
        }

        // Only single-pointer events reach the detector, so a multi-finger gesture never counts as
        // a tap.
        if (ev.getPointerCount() == 1) {
            gestureDetector.onTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                lastTouchY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Slop is measured from the down point, but lastTouchY is not updated until slop
                // is passed, so the first step includes it: down at 100 and a move to 180 with a
                // slop of 70 grows the height by 80.
                if (Math.abs(ev.getY() - touchDownY) > moveSlop) {
                    int customSpace = (int) (ev.getY() - lastTouchY);
                    lastTouchY = ev.getY();
                    incrementHeight(customSpace);
                    updateBannerAlpha();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release or cancel farther than toggleThreshold from the down point, downward
                // when collapsed or upward when expanded, flips the state. Any other one animates
                // back to the current state.
                if (Math.abs((int) (ev.getY() - touchDownY)) > toggleThreshold
                        && (ev.getY() > touchDownY) != immersive) {
                    toggleImmersive();
                } else {
                    snapImmersive();
                }
                break;
        }

        lastTouchAction = action;
        // The interceptor never takes the gesture, so children keep getting every event.
        return false;
    }

    public void setDefault() {
        immersive = false;

        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        // The current height is the start value, so the collapse continues smoothly from wherever
        // the drag left off.
        animateHeight(ownLayoutParams.height, minHeight, this, spaceHolder);

        animateAlpha(bannerBackground, bannerBackground.getAlpha(), DIM_ALPHA);
        animateAlpha(toolbarBackground, toolbarBackground.getAlpha(), DIM_ALPHA);

        banner.setPadding(0, 0, 0, 0);

        EventBus.post(new ViewSettings.ImmersiveHolder(immersive));
    }

    public void setKeyboardState(boolean shown) {
        keyboardShown = shown;
    }

    public void setScrollTop(int top) {
        scrollTop = top;
    }

    public void setSpaceHolder(View view) {
        spaceParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        spaceHolder = view;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    public void setToolbarBackground(View view) {
        toolbarBackground = view;
    }

    private void updateBannerAlpha() {
        int incrementedHeightTemp = ownLayoutParams.height - minHeight;
        // Alpha grows linearly with the height; with a min of 400, a max of 1700 and a height of
        // 1050, it is 0.6 + 650/1300 × 0.4 = 0.8. The clamp in incrementHeight keeps it at 0.6 or
        // above.
        float newAlpha = DIM_ALPHA + (float) incrementedHeightTemp / heightRange * ALPHA_RANGE;
        newAlpha = Math.min(newAlpha, FULL_ALPHA);
        bannerBackground.setAlpha(newAlpha);
        toolbarBackground.setAlpha(newAlpha);

    }

    /**
     * Animates back to the current state, which undoes any partial drag without flipping it.
     */
    private void snapImmersive() {
        if (immersive) {
            enterImmersive();
        } else {
            setDefault();
        }
    }

    private void toggleImmersive() {
        if (immersive) {
            setDefault();
        } else {
            enterImmersive();
        }
    }

    private void enterImmersive() {
        immersive = true;

        toolbar.animate()
                .translationY(-toolbar.getBottom())
                .setInterpolator(new AccelerateInterpolator())
                .start();
        animateHeight(ownLayoutParams.height, maxHeight, this, spaceHolder);

        animateAlpha(bannerBackground, bannerBackground.getAlpha(), FULL_ALPHA);
        animateAlpha(toolbarBackground, toolbarBackground.getAlpha(), FULL_ALPHA);

        // In immersive mode the banner gets bottom padding equal to the action bar height;
        // setDefault removes it.
        banner.setPadding(0, 0, 0, ScreenUtils.getActionBarHeight(getContext()));

        EventBus.post(new ViewSettings.ImmersiveHolder(immersive));
    }

    /**
     * The first height is the start, and callers pass the current height; the second is the end
     * height. The same animation runs on each view given.
     */
    private void animateHeight(int targetHeight, int newHeight, View... views) {
        if (null == views || views.length < 1) {
            return;
        }
        for (View view : views) {
            ResizeAnimation resizeAnimation = new ResizeAnimation(view, targetHeight, newHeight);
            view.startAnimation(resizeAnimation);
        }
    }

    private void animateAlpha(View view, float originalAlpha, float newAlpha) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", originalAlpha, newAlpha);
        // Both fades run for 1200 ms, however far the alpha has to change.
        animator.setDuration(1200);
        animator.start();
    }
}
