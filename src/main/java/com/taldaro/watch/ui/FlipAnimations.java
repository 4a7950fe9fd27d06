/*
 * Animates a digit view flipping around its X axis and, on a TextView, advances the shown digit by
 * one on each full turn. The number of turns equals the target digit. flip reads the digit at one
 * position of a value and sets the repeat count from it. A listener then increments the text after
 * every turn, including the last, and retrieve returns the rotation to 0.
 */
package com.taldaro.watch.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

public class FlipAnimations {

    static void flipStep(View view) {
        incrementDigit(view);
    }

    /**
     * Returns one less than the number of turns wanted, because the animator runs repeatCount + 1
     * times. Digit 3 gives 2 repeats and so 3 turns, while digit 0 gives -1, which makes flip do
     * nothing. A negative value yields negative digits from Java's %, so -3 becomes 6 repeats and
     * 7 turns.
     */
    private static int repeatCount(int value, int position) {
        int count = -1;
        int digit = digitAt(value, position);
        if (digit > 0) {
            count = (digit + 0) - 1;
        } else if (digit < 0) {
            count = (10 + digit) - 1;
        }
        return count;
    }

    public static void flip(final View view, final int value, final int position) {
        int repeats = repeatCount(value, position);
        // Each repeat and the final end both call flipStep, so a digit of 3 increments the text 3
        // times and a view showing 0 ends at 3.
        if (repeats >= 0) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotationX", 0, -360);
            objectAnimator.setDuration(256);
            objectAnimator.setRepeatCount(repeats);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    flipStep(view);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    flipStep(view);
                }
            });
            objectAnimator.start();
        }
    }

    public static void retrieve(View view) {
        // Animating from 0 to 0 over 256ms leaves rotationX at 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotationX", 0, 0);
        objectAnimator.setDuration(256);
        objectAnimator.start();
    }

    // Digit of value at the given 1-based position counted from the right; 0 for position 0.
    private static int digitAt(int value, int index) {
        int digit = 0;
        for (int i = 0; i < index; i++) {
            digit = value % 10;
            value /= 10;
        }
        return digit;
    }

    private static void incrementDigit(View view) {
        if (view instanceof TextView) {
            TextView digitView = (TextView) view;
            // Throws NumberFormatException if the text is not an integer. A view that is not a
            // TextView still rotates, but its content is left unchanged.
            int prevDigit = Integer.parseInt(digitView.getText().toString());
            // Wraps 9 back to 0, like an odometer.
            int curDigit = (prevDigit == 9) ? 0 : (prevDigit + 1);
            digitView.setText(Integer.toString(curDigit));
        }
    }

}
