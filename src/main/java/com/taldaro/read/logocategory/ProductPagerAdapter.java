/*
 * Base pager adapter that holds an optional SkuDetailMap for subclasses and answers price and
 * purchased lookups by bid. A missing map or entry gives null or false. It reports no pages and
 * returns POSITION_NONE, so every page is rebuilt on change.
 */
package com.taldaro.read.logocategory;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.taldaro.container.billing.SkuDetailMap;

public abstract class ProductPagerAdapter extends PagerAdapter {
	private SkuDetailMap productInfoMap;

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void setProductInfoMap(SkuDetailMap productInfoMap) {
		this.productInfoMap = productInfoMap;
	}

	public SkuDetailMap getProductInfoMap() {
		return productInfoMap;
	}

	/**
	 * The bid is used exactly as given, with no lowercasing.
	 */
	public String getPrice(String bid) {
		if (productInfoMap != null && productInfoMap.get(bid) != null) {
			return productInfoMap.get(bid).price;
		}
		return null;
	}

	public boolean isPurchased(String bid) {
		return productInfoMap != null && productInfoMap.get(bid) != null && productInfoMap.get(bid).purchased;
	}
}
