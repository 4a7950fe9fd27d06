/*
 * ViewPager whose private scroller is replaced, by reflection, with a DurationScroller built on
 * the pager's own interpolator, so setScrollDurationFactor can pass a factor to it.
 */
package com.taldaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewSlider extends ViewPager {

    private DurationScroller scroller = null;

    public ViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            scroller = new DurationScroller(getContext(),
                    (Interpolator) interpolator.get(null));

            mScroller.set(this, scroller);
        }
        catch (Exception e) {
            // On any reflection failure the scroller stays null and setScrollDurationFactor does
            // nothing.
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.setScrollDurationFactor(scrollFactor);
        }
    }

}
