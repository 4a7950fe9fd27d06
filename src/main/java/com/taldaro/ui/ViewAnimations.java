/*
 * Static helpers that run short animations on views. Property animations built from ObjectAnimator
 * and AnimatorSet move, scale and fade views. Classic view Animations cross-fade two views or play
 * an animation resource, and one layout helper makes a view square. Callers that chain work pass
 * one of two listener interfaces: AnimationEndListener takes no argument, while
 * AnimationFinishListener receives the view Animation, or null when the source is a property
 * animator. Each call starts its animation and returns at once; only move and animate return early
 * on a null view, and the others assume a non-null one.
 */
package com.taldaro.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class ViewAnimations {

    /**
     * key names the property animated through its setter, such as "translationX" or "alpha", and
     * the values are keyframes spread evenly over duration milliseconds.
     */
    public static void move(View view, String key, int duration, float... values) {
        if (view == null) return;

        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(view,
                key, values);

        animSetXY.play(anim);
        // A duration set on the AnimatorSet overrides the duration of the animator it plays.
        animSetXY.setDuration(duration).start();
    }

    public static void move(View view, String key, int duration, float from, float to) {
        if (view == null) return;

        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(view,
                key, from, to);

        animSetXY.play(anim);
        animSetXY.setDuration(duration).start();
    }

    public static void move(View view, String key, int duration, float from, final AnimationFinishListener listener) {
        if (view == null) return;

        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(view,
                key, from);

        animSetXY.play(anim);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (listener != null) {
                    // onFinished receives null because a property animator has no view Animation
                    // to pass.
                    listener.onFinished(null);
                }
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animSetXY.setDuration(duration).start();
    }

    public static void move(View view, String key, int duration, float from, float to, final AnimationFinishListener listener) {
        if (view == null) return;

        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator anim = ObjectAnimator.ofFloat(view,
                key, from, to);

        animSetXY.play(anim);
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (listener != null) {
                    listener.onFinished(null);
                }
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animSetXY.setDuration(duration).start();
    }

    /**
     * Both fades start with this call, so the offsets alone set their overlap. from fades out
     * after fromDelayInMillis, over fadeOutDuration. to waits fromFadeInDuration and then fades in
     * over toFadeInDuration. Example: 0, 300, 300, 300 fades from out during the first 300 ms and
     * fades to in during the next 300 ms.
     */
    public static void swap(final View from, final View to, int fromDelayInMillis,
                            int fadeOutDuration, int fromFadeInDuration,
                            int toFadeInDuration) {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(fromDelayInMillis);
        fadeOut.setDuration(fadeOutDuration);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation only changes drawing and does not keep its end state, so
                // without hiding the view it would jump back to full opacity after fading.
                from.setVisibility(View.GONE);
            }
        });

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setStartOffset(fromFadeInDuration);
        fadeIn.setDuration(toFadeInDuration);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                to.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        from.startAnimation(fadeOut);
        to.startAnimation(fadeIn);
    }

    /**
     * This is the default length of each half of the jelly effect in milliseconds, so a default
     * jelly takes about 320 ms.
     */
    private final static int delayMillis = 160;
    /**
     * The default peak scale: the view grows to 130% before it settles back.
     */
    private final static float jellyScale = 1.3f;

    public static void jelly(final View view) {
        jelly(view, null, jellyScale);
    }

    public static void jelly(final View view, final float scale) {
        jelly(view, null, scale);
    }

    public static void jelly(final View view, final AnimationEndListener listener, final float scale) {
        jelly(view, delayMillis, listener, scale);
    }

    /**
     * Scales both axes from 1 to scale over delayMillis, then back to 1 over the same time. Here
     * delayMillis is the parameter, which hides the class default.
     */
    public static void jelly(final View view, final int delayMillis, final AnimationEndListener listener, final float scale) {
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(view, "scaleX", 1, scale);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(view, "scaleY", 1, scale);
        AnimatorSet scaleUp = new AnimatorSet();
        scaleUp.playTogether(scaleXUp, scaleYUp);
        scaleUp.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {

                // The scale-back starts only when the grow phase ends. Animator also calls
                // onAnimationEnd after a cancel, so a cancelled grow still settles back to 1.
                view.animate().scaleY(1).scaleX(1).setDuration(delayMillis).start();

                if (listener != null) {
                    // The callback is posted delayMillis later so that it lands about when the
                    // scale-back finishes, not when the grow phase ends.
                    view.postDelayed(() -> listener.onAnimationEnd(), delayMillis);
                }
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        scaleUp.setDuration(delayMillis).start();
    }

    /**
     * Scales both axes from 0.87 back to 1 over 320 ms, undoing shrink.
     */
    public static void relax(View view) {
        ObjectAnimator scaleYRelax = ObjectAnimator.ofFloat(view, "scaleX", .87f, 1);
        ObjectAnimator scaleXRelax = ObjectAnimator.ofFloat(view, "scaleY", .87f, 1);
        AnimatorSet scaleRelax = new AnimatorSet();
        scaleRelax.playTogether(scaleYRelax, scaleXRelax);
        scaleRelax.setDuration(320).start();
    }

    /**
     * Scales both axes from 1 down to 0.87 over 320 ms; relax plays the reverse.
     */
    public static void shrink(View view) {
        ObjectAnimator scaleYRelax = ObjectAnimator.ofFloat(view, "scaleX", 1, .87f);
        ObjectAnimator scaleXRelax = ObjectAnimator.ofFloat(view, "scaleY", 1, .87f);
        AnimatorSet scaleRelax = new AnimatorSet();
        scaleRelax.playTogether(scaleYRelax, scaleXRelax);
        scaleRelax.setDuration(320).start();
    }

    /**
     * Only an AnimationDrawable is started; any other drawable, or no drawable, is left alone.
     */
    public static void startAnimation(ImageView view) {
        if (view.getDrawable() == null) return;

        if (view.getDrawable() == null || view.getDrawable() instanceof AnimationDrawable == false)
            return;

        ((AnimationDrawable) view.getDrawable()).start();
    }

    public static void animate(Context context, View view, int anim) {
        if (view == null) return;
        // anim is an animation resource id loaded through AnimationUtils, and an id that does not
        // resolve makes loading throw Resources.NotFoundException.
        Animation fadeOut = AnimationUtils.loadAnimation(context, anim);
        view.startAnimation(fadeOut);
    }

    public static void animate(Context context, View view, int anim, final AnimationFinishListener listener) {
        if (view == null) return;
        Animation fadeOut = AnimationUtils.loadAnimation(context, anim);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (listener != null) {
                    // Unlike move, this path passes the listener the loaded view Animation
                    // instance.
                    listener.onFinished(arg0);
                }
            }
        });

        view.startAnimation(fadeOut);
    }

    public static void fadeIn(View view, final AnimationEndListener listener) {

        AnimatorSet fadeIn = new AnimatorSet();
        // The fade starts at 0.2, not 0, and never changes visibility, so the view is partly
        // visible from the first frame.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", .2f, 1f);

        fadeIn.play(anim);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        fadeIn.setDuration(640)
                .start();
    }

    public static void fadeOut(View view, final AnimationEndListener listener) {

        AnimatorSet fadeIn = new AnimatorSet();
        // Fades only down to 0.2 and leaves the view VISIBLE and still able to receive touches, so
        // callers that want it hidden must do that in the listener.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1f, .2f);

        fadeIn.play(anim);
        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        fadeIn.setDuration(640)
                .start();
    }

    /**
     * A completion callback with no argument, used by jelly, fadeIn and fadeOut.
     */
    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * A completion callback used by move, which passes null, and by animate, which passes the
     * finished Animation.
     */
    public interface AnimationFinishListener {
        void onFinished(Animation animation);
    }

    // Makes the view square once it has been laid out, retrying on the next frame until it has a size.
    public static void squarize(View view) {
        int height = view.getHeight();
        int width = view.getWidth();
        // A view that is already square with a non-zero size is left as it is. Otherwise the work
        // is posted so that it reads sizes after layout.
        if (height == 0 || width == 0 || width != height) {
            view.post(() -> {
                if (view.getWidth() == 0 || view.getHeight() == 0) {
                    squarize(view);
                    return;
                }
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Width wins: a view 200 wide and 150 high becomes 200 by 200, overriding the
                // height the layout gave it.
                layoutParams.width = view.getWidth();
                layoutParams.height = view.getWidth();
                view.setLayoutParams(layoutParams);
            });
        }
    }
}
