package com.taldaro.ui;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {

    /** Sets the view's margins; -1 keeps a margin as it is. A null view (an optional panel tag) is skipped. */
    public static void setMargin(View view, int top, int bottom, int left, int right) {
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (top != -1) {
            params.topMargin = top;
        }
        if (bottom != -1) {
            params.bottomMargin = bottom;
        }
        if (left != -1) {
            params.leftMargin = left;
        }
        if (right != -1) {
            params.rightMargin = right;
        }
        view.setLayoutParams(params);
    }
}
