/*
 * Resizes views in two ways. A classic view Animation interpolates only the layout height between
 * two sizes. Static helpers set or animate width and height directly on the layout params. The
 * Animation subclass writes params.height on each frame and requests layout, and the ValueAnimator
 * helpers do the same from an update listener over a fixed 200 ms. All paths change the view's
 * existing LayoutParams, so the view must already have them, which is normally the case once it is
 * attached to a parent.
 */
package com.taldaro.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    private View target;
    private float startSize, endSize;

    public ResizeAnimation(View view, float startSize, float endSize) {
        // The default duration is 320 ms.
        this(view, startSize, endSize, 320);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation time) {
        ViewGroup.LayoutParams params = target.getLayoutParams();

        // The final frame writes endSize exactly, so truncating the interpolated value cannot
        // leave the height a pixel short.
        if (interpolatedTime == 1) {
            params.height = (int) endSize;
        } else {
            // This is a linear blend truncated to int: start 100, end 300 and time 0.5 give 200.
            params.height = (int) (startSize + ((endSize - startSize) * interpolatedTime));
        }
        // Changing the params object in place does not start a layout pass by itself, so one is
        // requested on each frame.
        target.requestLayout();
    }

    public ResizeAnimation(View target, float startSize, float endSize, long duration) {
        this.target = target;
        this.startSize = startSize;
        this.endSize = endSize;

        setDuration(duration);
    }

    public static void height(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        // setLayoutParams assigns the params again and schedules a relayout, unlike the in-place
        // edits in the animated paths.
        view.setLayoutParams(params);
    }

    public static void width(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    public static void resize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void height(View view, int from, int to) {
        // Animates whole pixel values from from to to over 200 ms, and each update writes the
        // height and requests layout.
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener((valueAnimator) -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = val;
            view.requestLayout();
        });
        anim.setDuration(200);
        anim.start();
    }

    public static void width(View view, int from, int to) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.addUpdateListener((valueAnimator) -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = val;
            view.requestLayout();
        });
        anim.setDuration(200);
        anim.start();
    }
}
