/*
 * Supplies ViewPager pages, one per access code, each a RecyclerView grid of the books that
 * contentMap holds for that code. Pages use ContentAdapter in list mode, so their labels show only
 * download state. Scrolling any page resizes the shared top margin view between 0 and
 * maxTopHeight. Since EmptyPagerAdapter returns POSITION_NONE, calling notifyDataSetChanged after
 * setAccessCodes or setContentList recreates every page.
 */
package com.taldaro.read.logocategory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.model.BookInfo;
import com.taldaro.device.ScreenUtils;
import com.taldaro.travalloon.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentPagerAdapter extends EmptyPagerAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<String> accessCodes;
	private HashMap<String, ArrayList<BookInfo>> contentMap;
	private View topMarginView;
	private int minTopHeight;
	private int maxTopHeight;

	public ContentPagerAdapter(Context context, ArrayList<String> accessCodes, HashMap<String, ArrayList<BookInfo>> contentMap) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.accessCodes = accessCodes;
		this.contentMap = contentMap;

		// Integer math: 1080 px wide gives 513.
		this.maxTopHeight = ScreenUtils.getWidth(this.context) * 570 / 1200;
		this.minTopHeight = 0;
	}

	public void setTopMarginView(View view) {
		this.topMarginView = view;
	}

	/**
	 * Takes effect on pages only after notifyDataSetChanged rebuilds them.
	 */
	public void setAccessCodes(ArrayList<String> accessCodes) {
		this.accessCodes = accessCodes;
	}

	public void setContentList(HashMap<String, ArrayList<BookInfo>>  contentMap) {
		this.contentMap = contentMap;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the RecyclerView that instantiateItem returned for this page.
		if (container != null && object != null && object instanceof View) {
			container.removeView((View) object);
		}
	}

	@Override
	public int getCount() {
		return accessCodes != null ? accessCodes.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.read_recyclerview, container, false);
		final GridLayoutManager layoutManager = new GridLayoutManager(this.context, this.context.getResources().getInteger(R.integer.read_grid_columns));

		String accessCode = accessCodes.get(position);
		// An access code with no entry yields null contents, shown as an empty grid.
		ArrayList<BookInfo> contents = contentMap.get(accessCode);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(new ContentAdapter(this.context, contents));

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Shrink or grow the top margin view while scrolling
				if (topMarginView != null) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topMarginView.getLayoutParams();
					int orgTopHeight = topMarginView.getHeight();
					// A third of dy, clamped to 0..maxTopHeight; height 0 with dy -30 grows to 10.
					int newValue = orgTopHeight - dy/3;
					int maxScaled = Math.min(maxTopHeight, newValue);
					int scaled = Math.max(minTopHeight, maxScaled);
					layoutParams.height = scaled;
					topMarginView.setLayoutParams(layoutParams);
				}
			}
		});
		container.addView(recyclerView);

		return recyclerView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
