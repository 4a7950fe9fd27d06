/*
 * Supplies ViewPager pages, one per category, each a RecyclerView grid of that category's books
 * looked up in categoryItems by Category.id. Each page gets a ContentAdapter in store mode, fed
 * with the product map held by ProductPagerAdapter when the page is created, so setProductInfoMap
 * has to come before pages are built. Scrolling any page resizes the shared top margin view,
 * shrinking it as the list moves down and growing it back up to maxHeight. Because the inherited
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged after the setters rebuilds every
 * page.
 */
package com.taldaro.read.logocategory;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldaro.container.model.BookInfo;
import com.taldaro.device.ScreenUtils;
import com.taldaro.model.Category;
import com.taldaro.travalloon.R;

import java.util.ArrayList;

public class CategoryPagerAdapter extends ProductPagerAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Category> categoryList;
	private SparseArray<ArrayList<BookInfo>> categoryItems;
	private View topMarginView;
	private int minHeight;
	private int maxHeight;

	public CategoryPagerAdapter(Context context, ArrayList<Category> categoryList, SparseArray<ArrayList<BookInfo>> categoryItems) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.categoryList = categoryList;
		this.categoryItems = categoryItems;
		// Integer math: a screen 1080 px wide gives 1080 * 570 / 1200 = 513.
		this.maxHeight = ScreenUtils.getWidth(this.context) * 570 / 1200;
		this.minHeight = 0;
	}

	public void setTopMarginView(View view) {
		this.topMarginView = view;
	}

	public void setCategoryList(ArrayList<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public void setCategoryItem(SparseArray<ArrayList<BookInfo>> categoryItems) {
		this.categoryItems = categoryItems;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only View objects are removed; instantiateItem returns the RecyclerView itself, so that
		// is what arrives here.
		if (container != null && object != null && object instanceof View) {
			container.removeView((View) object);
		}
	}

	@Override
	public int getCount() {
		return categoryList != null ? categoryList.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.read_recyclerview, container, false);
		final GridLayoutManager layoutManager = new GridLayoutManager(this.context, this.context.getResources().getInteger(R.integer.read_grid_columns));

		Category category = categoryList.get(position);
		// A category with no entry yields null contents, which ContentAdapter counts as zero
		// items.
		ArrayList<BookInfo> contents = categoryItems.get(category.id);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(new ContentAdapter(this.context, contents, getProductInfoMap()));

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Shrink or grow the top margin view while scrolling
				if (topMarginView != null) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topMarginView.getLayoutParams();
					int orgTopHeight = topMarginView.getHeight();
					// dy is divided by three, then clamped to 0..maxHeight. Height 400 with dy 30
					// gives 390, and with dy -30 gives 410, capped at maxHeight.
					int newValue = orgTopHeight - dy/3;
					int maxScaled = Math.min(maxHeight, newValue);
					int scaled = Math.max(minHeight, maxScaled);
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
