/*
 * Draws dividers between RecyclerView items. getItemOffsets reserves a strip after every item:
 * below it for vertical lists, to its right for horizontal ones. onDraw then paints the divider
 * drawable into that strip for each attached child. The strip size is either a fixed pixel size
 * converted from dp, or the drawable's intrinsic size when dividerSize is 0.
 */
package com.taldaro.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.taldaro.device.ScreenUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * The theme attribute the first constructor reads to get the platform list divider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    private Context context;
    private int orientation;
    private Drawable divider;
    // 0 means the drawable's intrinsic size is used
    private int dividerSize;

    /**
     * Takes the divider from the theme and uses its intrinsic size. The TypedArray is recycled as
     * soon as the drawable has been read.
     */
    public ListDividerDecoration(Context context, int orientation) {
        this.context = context;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();

        setOrientation(orientation);
        dividerSize = 0;
    }

    /**
     * dpSize is converted to pixels once, here.
     */
    public ListDividerDecoration(Context context, int drawableId, int orientation, float dpSize) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, drawableId);
        dividerSize = ScreenUtils.dpToPx(context, dpSize);
        setOrientation(orientation);
    }

    /**
     * Both constructors call this, so an invalid orientation fails at construction with
     * IllegalArgumentException.
     */
    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }

        this.orientation = orientation;
    }

    /**
     * Each divider spans the parent's height inside its padding and starts after the child's right
     * margin. Example: a child with right 200, right margin 8 and size 2 gets a divider from x 208
     * to 210.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + (dividerSize == 0 ? divider.getIntrinsicWidth() : dividerSize);
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Same as drawHorizontal on the other axis: each divider spans the full width inside padding
     * and starts below the child's bottom margin.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + (dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize);
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Space is reserved below each item for vertical lists and to the right for horizontal
        // ones, from dividerSize or, when it is 0, the drawable's intrinsic size.
        if (orientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize);
        } else {
            outRect.set(0, 0, dividerSize == 0 ? divider.getIntrinsicWidth() : dividerSize, 0);
        }
    }

    /**
     * Draws into the strips reserved by getItemOffsets, choosing the axis by orientation.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
