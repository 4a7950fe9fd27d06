/*
 * Hides a view either at once or after playing an animation resource, setting it to GONE only when
 * the animation ends.
 */
package com.taldaro.viewer.data;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimations {

    /**
     * Visibility changes only in onAnimationEnd, so the view stays visible and keeps its layout
     * space while the animation plays.
     */
    public static void close(Context context, final View view, int animResId) {
        final Animation animation = AnimationUtils.loadAnimation(context, animResId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * When animate is false, the resource is not loaded and the view is hidden immediately.
     */
    public static void close(Context context, final View view, int animResId, boolean animate) {
        if (animate) {
            close(context, view, animResId);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
