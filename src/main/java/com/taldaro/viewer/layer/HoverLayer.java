/*
 * Page layer with no behaviour of its own beyond PageLayer.
 */
package com.taldaro.viewer.layer;

import android.content.Context;
import android.util.AttributeSet;

public class HoverLayer extends PageLayer {

    public HoverLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
