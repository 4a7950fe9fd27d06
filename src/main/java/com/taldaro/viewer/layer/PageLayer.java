package com.taldaro.viewer.layer;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import java.util.ArrayList;

/**
 * Base for layers bound to one page. The layer starts cleared with page -1 until updateLayer binds
 * it.
 */
public abstract class PageLayer extends FrameLayout {

    /** Layout displays only partial page area */
    public static final int FOCUS_MODE = 1;

    /** Layout displays entire page area */
    public static final int PAGE_MODE = 2;

    private boolean cleared = true;

    private int pageNumber = -1;

    public PageLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the layer has been cleared and not updated since.
     *
     * @return true if cleared. otherwise false.
     */
    protected boolean isCleared() {
        return cleared;
    }

    /**
     * Removes all child views and marks the layer as cleared.
     */
    public void clearLayer() {
        super.removeAllViews();
        cleared = true;
    }

    /**
     * Find the hover layer among the parent's views.
     *
     * @return Hover layer.
     */
    protected ViewGroup getHoverLayer() {
        // Looks the hover layer up by id under the parent, so the layer must be attached to a
        // ViewGroup parent.
        return (ViewGroup) ((ViewGroup) getParent()).findViewById(R.id.hover_layer);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Rebuilds on the same page. The call to updateLayer reaches subclass overrides, which reload
     * their content.
     */
    public void invalidateLayer() {
        clearLayer();
        updateLayer(pageNumber);
    }

    /**
     * Clears the layer and binds it to the given page.
     */
    public void updateLayer(int pageNumber) {
        clearLayer();
        this.pageNumber = pageNumber;
        cleared = false;
    }

    protected void removeViewsOfClass(Class muScoreClassType) {
        if (muScoreClassType == null) {
            return;
        }

        // Matches are collected first, because removing children while indexing them would skip
        // some.
        ArrayList<View> views = new ArrayList<>();

        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View v = getChildAt(i);
            if (v != null && muScoreClassType.isInstance(v)) {
                views.add(v);
            }
        }

        for (View view : views) {
            removeView(view);
        }
    }
}
