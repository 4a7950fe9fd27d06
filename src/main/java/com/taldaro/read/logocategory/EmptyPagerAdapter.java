/*
 * Base pager adapter that reports no pages and matches pages by their views.
 */
package com.taldaro.read.logocategory;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

public abstract class EmptyPagerAdapter extends PagerAdapter {
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager recreate every page on notifyDataSetChanged.
		return POSITION_NONE;
	}
}
