package com.taldaro.viewer.supplement;


import com.taldaro.travalloon.R;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldaro.event.EventBus;
import com.taldaro.device.ScreenUtils;
import com.taldaro.ui.ResizeAnimation;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.events.QuizState;
import com.taldaro.viewer.events.States;
import com.taldaro.viewer.data.PageManager;

/**
 * Opens, closes and restores supplement views.
 */
public class SupplementView2 {
    /**
     * Each single-supplement flag sets a different hex digit, so the flags can be combined without
     * overlap.
     */
    public static final int SUPPLEMENT_CLOSED = 0;
    public static final int SUPPLEMENT_SHEET = 0x10;
    public static final int SUPPLEMENT_IMAGE = 0x1;
    public static final int SUPPLEMENT_VIDEO = 0x100;

    public static final int SUPPLEMENT_SHEET_REV = 0x11111101;
    public static final int SUPPLEMENT_IMAGE_REV = 0x11111110;
    public static final int SUPPLEMENT_VIDEO_REV = 0x11111011;

    public static boolean AVOID_RESTORE = false;


    /** close active supplement. */
    public static void close(final ViewGroup supplement, boolean smooth, final int id) {
        if (smooth) {
            final FrameLayout.LayoutParams options = (FrameLayout.LayoutParams) supplement.getLayoutParams();
            // Shrinks from the current layout height to 0 over 200 ms. The child is removed and
            // the layer hidden only at the end, so the content stays visible while it shrinks.
            ValueAnimator animator = ValueAnimator.ofInt(options.height, 0);
            animator.setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    remove(supplement, id);
                    supplement.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.addUpdateListener(valueAnimator -> {
                int height = (int) valueAnimator.getAnimatedValue();
                ResizeAnimation.height(supplement, height);
            });

            animator.start();
        } else {
            // Without animation the child is removed and the height set to 0, but visibility is
            // left unchanged.
            remove(supplement, id);
            ResizeAnimation.height(supplement, 0);
        }
    }

    /** get default height of supplement layer depends on screen direction. */
    public static int getDefaultHeight(Context context) {
        PageManager manager = PageManager.getInstance(context);

        if (manager.isPortrait()) {
            // Multiplying before dividing keeps integer precision. With VIEW_HEIGHT 2000: portrait
            // 9*2000/20-5 = 895, landscape 3*2000/5 = 1200.
            return 9 * PageLayout.VIEW_HEIGHT / 20 - 5;
        } else {
            return 3 * PageLayout.VIEW_HEIGHT / 5;
        }
    }

    /** get maximum possible height of supplement layer. */
    public static int getMaxHeight(Context context) {
        // 16/20 alone would truncate to 0 in integer math. With a screen height of 1920:
        // 16*1920/20 = 1536.
        return 16 * ScreenUtils.getHeight(context) / 20; // 80%
    }

    /** open supplement, animated if smooth. */
    public static void open(View supplement, boolean smooth) {
        open(supplement, smooth, null);
    }

    /** open supplement, animated if smooth. */
    public static void open(View supplement, boolean smooth, AnimationEndListener listener) {
        if (smooth) {
            // Opening always grows to SupplementLayer.MINIMUM_HEIGHT, not to getDefaultHeight.
            ValueAnimator animator = ValueAnimator.ofInt(0, SupplementLayer.MINIMUM_HEIGHT);
            animator.setDuration(300);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Shown at the start so the growth from 0 is visible.
                    supplement.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The listener is called only on the animated path; an unanimated open never
                    // calls it.
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            animator.addUpdateListener(valueAnimator -> {
                int height = (int) valueAnimator.getAnimatedValue();
                ResizeAnimation.height(supplement, height);
            });

            animator.start();
        } else {
            // Same final state as the animated path, applied at once.
            supplement.setVisibility(View.VISIBLE);
            ResizeAnimation.height(supplement, SupplementLayer.MINIMUM_HEIGHT);
        }
    }

    /** remove supplement from supplement layer. */
    public static void remove(ViewGroup supplement, int id) {
        // A missing child is ignored, so calling remove twice is harmless.
        View view = supplement.findViewById(id);
        if (view != null) {
            supplement.removeView(view);
        }
    }

    /** called when the open animation ends. */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /** restore supplements from saved state. */
    public static void restoreSupplement(View layer, final SupplementSavedState2 state) {
        // Deferred with post and run on the layer's UI thread. One event is posted per saved child
        // id, in saved order. Ids that match no known layer are skipped, and a null or empty state
        // does nothing.
        layer.post( () -> {
            if (state != null && state.layers != null && state.layers.length > 0) {
                for (int id : state.layers) {
                    if (id == R.id.supplement_layer_sheet) {
                        EventBus.post(new QuizState.PageAnimation(state.page, false));
                    } else if (id == R.id.supplement_layer_image) {
                        EventBus.post(new States.ImageSet(state.paths, false));
                    } else if (id == R.id.supplement_layer_video) {
                        EventBus.post(new States.VideoRequest(state));
                    }
                }
            }
        });
    }
}
