/*
 * Shows a tappable overlay for each blur region stored for a page, so the reader can switch
 * blurring on or off. For every region, the "Rect" attribute is scaled from page units to view
 * pixels, and a BlurMascotView built with the current blur flag is placed there. Tapping any
 * overlay writes the opposite flag to BlurPreferences and posts a BlurState event, but it does not
 * rebuild the layer itself. updateBlur clears the layer and rebuilds it with an explicit flag.
 * updateLayer rebuilds only for a new page or a cleared layer, reading the flag from the
 * preferences.
 */
package com.taldaro.viewer.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taldaro.event.EventBus;
import com.taldaro.viewer.PageLayout;
import com.taldaro.viewer.blur.BlurMascotView;
import com.taldaro.viewer.blur.BlurPreferences;
import com.taldaro.viewer.data.BookPageData;

import java.util.ArrayList;

import lib.xmlparser.LObject;

public class BlurLayer extends PageLayer {
    private Context context;

    private static final int STATE_NONE = 0;
    private static final int STATE_LEFT = 1;
    private static final int STATE_RIGHT = 2;
    private static final int STATE_BOTH = 3;

    public BlurLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Builds one overlay per region. "Rect" holds "x,y,w,h" and each part is divided by
     * PageLayout.RATIO: with RATIO 2, "100,40,300,80" gives x=50, y=20, width 150 and height
     * 80/2=40, and the size parts are truncated to int. A region with a non-numeric part is
     * skipped while the others are still added.
     */
    private void addBlurViews(int page, final boolean blur) {
        ArrayList<LObject> links = BookPageData.getBlurData(page);
        if (links != null) {
            final Context context = getContext();
            for (int i = 0, size = links.size(); i < size; i++) {
                LObject obj = links.get(i);
                try {
                    String[] coords = obj.getValue("Rect").split(",");
                    float x = Float.parseFloat(coords[0]) / PageLayout.RATIO;
                    float y = Float.parseFloat(coords[1]) / PageLayout.RATIO;
                    int width = (int) (Float.parseFloat(coords[2]) / PageLayout.RATIO);
                    int height = (int) (Float.parseFloat(coords[3]) / PageLayout.RATIO);

                    FrameLayout v = new BlurMascotView(context, blur);
                    v.setX(x);
                    v.setY(y);
                    v.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    // The listener captures the blur flag from build time, so every tap writes and
                    // posts its inverse until the layer is rebuilt with a new flag.
                    v.setOnClickListener(clicked -> {
                        BlurPreferences.setBlur(context, !blur);
                        EventBus.post(new BlurPreferences.BlurState(!blur));
                    });

                    addView(v);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateBlur(int startPage, boolean blur) {
        // Children are removed first so the old overlays, which still carry the previous flag, do
        // not stay stacked under the new ones.
        removeAllViews();
        addBlurViews(startPage, blur);
    }

    @Override
    public void updateLayer(int startPage) {
        // Skips rebuilding when this page is already shown and the layer has not been cleared, so
        // repeated calls for the same page keep the existing overlays.
        if (getPageNumber() != startPage || isCleared()) {
            super.updateLayer(startPage);
            addBlurViews(startPage, BlurPreferences.getBlur(context));
        }
    }
}
