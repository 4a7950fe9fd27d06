/*
 * Supplies the two user-guide pages for a ViewPager, each a full-size ImageView stretched to the
 * page with FIT_XY.
 */
package com.taldaro.viewer.adapter;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;


public class UserGuideAdapter extends PagerAdapter {

    /**
     * The page count comes from this array, and UserGuide sizes its indicator array to match it.
     */
    private static final int[] imageResIds = {
            R.drawable.ne_userguide_1,
            R.drawable.ne_userguide_2
    };

    private Context context;

    public UserGuideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view.equals(object));
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        // The view is built in code, with no layout, and returned as the page key that
        // isViewFromObject compares by equality.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imageResIds[position]);
        viewGroup.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
    }

    @Override
    public void finishUpdate(View view) {
    }
}
