/*
 * Tracks whether a panel is showing and which orientation it was last shown in, starting hidden
 * and vertical. show records both, while hide, hide(boolean) and yield only clear the flag.
 * Subclasses layer animation and visibility changes on top of these calls.
 */
package com.taldaro.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class OrientedPanel extends RelativeLayout {

    private boolean showing;

    private int orientation;

    public OrientedPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.orientation = LinearLayout.VERTICAL;
        this.showing = false;
    }

    public int getOrientation() {
        return orientation;
    }

    public void hide() {
        this.showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(int orientation) {
        this.showing = true;
        this.orientation = orientation;
    }

    public void yield() {
        this.showing = false;
    }

    public void hide(boolean animated) {
        hide();
    }

}
