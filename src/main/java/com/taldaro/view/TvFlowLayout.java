package com.taldaro.view;

import android.content.Context;
import android.util.AttributeSet;

/** The row-wrapping layout that holds the tag chips of posts and profiles. */
public class TvFlowLayout extends FlowLayout {

    public TvFlowLayout(Context context) {
        super(context);
    }

    public TvFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
