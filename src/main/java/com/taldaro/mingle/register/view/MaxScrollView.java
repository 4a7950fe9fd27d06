/*
 * A ScrollView whose measured height can be capped through the maxHeight XML attribute or
 * setMaxHeight, where a value of 0 means no cap.
 */
package com.taldaro.mingle.register.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;


public class MaxScrollView extends ScrollView {
    private int maxHeight;

    public MaxScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A nonzero cap replaces the parent's height spec with AT_MOST maxHeight, so 500px of
        // content under a 300px cap measures 300 and scrolls; the parent's own height limit is not
        // consulted.
        if(maxHeight != 0) {
            int newHeightSpec = MeasureSpec.makeMeasureSpec(
                    maxHeight, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, newHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect on the next measure pass; this setter doesn't request a new layout itself.
     */
    public void setMaxHeight(int maxHeight){
        this.maxHeight = maxHeight;
    }

    public MaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxScrollView, defStyle, 0);
        maxHeight = array.getDimensionPixelSize(R.styleable.MaxScrollView_maxHeight, 0);
        array.recycle();
    }
}
