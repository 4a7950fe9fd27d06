/*
 * Radio button that draws its own android:button drawable, shrunk to fit inside the padding and
 * placed by gravity, instead of the standard button graphic. The constructor stores the drawable,
 * its size, the padding and the gravity. On the first onDraw those values fix the drawable's
 * bounds, and every onDraw then draws it in the view's current state.
 */
package com.taldaro.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;


public class GradioButton extends AppCompatRadioButton {

    /**
     * 2^7 = 128. Larger gravity values, including any with the relative START/END bit 0x00800000,
     * become DEFAULT_GRAVITY.
     */
    private static final int MAX_GRAVITY = (int) Math.pow(2, 7);
    private static final int DEFAULT_GRAVITY = Gravity.CENTER;
    private static final float DEFAULT_SCALE = 1.0f;

    private Drawable buttonDrawable;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int gravity = DEFAULT_GRAVITY;
    /**
     * These hold the intrinsic size until the first onDraw replaces them with the scaled size used
     * by computeLeft and computeTop.
     */
    private int intrinsicHeight = 0;
    private int intrinsicWidth = 0;
    private boolean boundsSet = false;

    public GradioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GradioButton);
            buttonDrawable = a.getDrawable(R.styleable.GradioButton_android_button);
            a.recycle();

            if (buttonDrawable != null) {
                intrinsicHeight = buttonDrawable.getIntrinsicHeight();
                intrinsicWidth = buttonDrawable.getIntrinsicWidth();
            }

            // Padding is read only here, so later padding changes don't move the drawable.
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();

            gravity = getGravity();
            gravity = (gravity <= MAX_GRAVITY) ? gravity : DEFAULT_GRAVITY;
        }
        // Blanks the inherited button so only buttonDrawable shows. This also runs without attrs,
        // where nothing is drawn for the button.
        setButtonDrawable(R.color.transparent);
    }

    /**
     * Scale factor is capped at 1, so the drawable is only ever shrunk. Example: a 200x100 canvas
     * with 10 padding per side leaves 180x80. A 60x120 drawable gives min(1, 3.0) = 1 and 80/120 ≈
     * 0.67, so the drawable becomes 40x80.
     */
    private float computeScale(Canvas canvas, int dWidth, int dHeight) {
        int cWidth = canvas.getWidth() - (paddingLeft + paddingRight);
        int cHeight = canvas.getHeight() - (paddingTop + paddingBottom);
        float maxWidthWidth = Math.min(DEFAULT_SCALE, (float) cWidth / (float) dWidth);
        return Math.min((float) cHeight / (float) dHeight, maxWidthWidth);
    }

    /**
     * With a 200-wide view, a 40-wide drawable and 10 padding per side, CENTER_HORIZONTAL gives 80
     * and RIGHT gives 150. With no horizontal bit set, the result is 0.
     */
    private int computeLeft(int cWidth) {
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                return cWidth - intrinsicWidth - paddingRight;
            case Gravity.LEFT:
                return paddingLeft;
            case Gravity.CENTER_HORIZONTAL:
                return (cWidth - intrinsicWidth) / 2 + paddingLeft - paddingRight;
        }
        return 0;
    }

    private int computeTop(int cHeight) {
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                return cHeight - intrinsicHeight - paddingBottom;
            case Gravity.TOP:
                return paddingTop;
            case Gravity.CENTER_VERTICAL:
                return (cHeight - intrinsicHeight) / 2 + paddingTop - paddingBottom;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This runs once because the size fields are overwritten with scaled values. Bounds come
        // from the first draw's size and are not updated later.
        if (!boundsSet) {
            // Scale the drawable to fit inside the padding and place it by gravity, only once
            float actualScale = computeScale(canvas, intrinsicWidth, intrinsicHeight);
            if (buttonDrawable != null) {
                intrinsicWidth = (int) (intrinsicWidth * actualScale);
                intrinsicHeight = (int) (intrinsicHeight * actualScale);
                int left = computeLeft(getWidth());
                int right = left + intrinsicWidth;
                int top = computeTop(getHeight());
                int bottom = top + intrinsicHeight;
                buttonDrawable.setBounds(left, top, right, bottom);
            }
            boundsSet = true;
        }

        if (buttonDrawable != null) {
            // A state-list drawable needs this to show checked or pressed states.
            buttonDrawable.setState(getDrawableState());
            buttonDrawable.draw(canvas);
        }
    }
}
