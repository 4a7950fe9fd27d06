/*
 * Keeps three radio tabs and a ViewPager in step. Checking a tab moves the pager to page 0, 1 or
 * 2, and selecting a page checks the matching tab. setReadPager must be called after
 * onViewCreated, because it uses the looked-up tabs and the activity to restore the last saved tab
 * index.
 */
package com.taldaro.read;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.travalloon.R;

public class ReadTabFragment extends androidx.fragment.app.Fragment implements CompoundButton.OnCheckedChangeListener {
	private RadioButton shelfTab;
	private RadioButton redeemTab;
	private RadioButton storeTab;
	private ViewPager readPager;
	private Context activity;
	
	/**
	 * Positions other than 0, 1 and 2 leave the tabs as they are.
	 */
	private void selectTab(int position) {
		switch (position) {
			case 0:
				shelfTab.setChecked(true);
				break;
			case 1:
				redeemTab.setChecked(true);
				break;
			case 2:
				storeTab.setChecked(true);
				break;
		}
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		// Only a button that becomes checked moves the pager; events for a button being unchecked
		// are dropped.
		if (!checked) {
			return;
		}
		
		switch (compoundButton.getId()) {
			case R.id.tv_read_tab_shelf:
				readPager.setCurrentItem(0);
				break;
			case R.id.tv_read_tab_redeem:
				readPager.setCurrentItem(1);
				break;
			case R.id.tv_read_tab_store:
				readPager.setCurrentItem(2);
				break;
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.read_tab_fragment, container, false);
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getActivity();
		shelfTab = (RadioButton) view.findViewById(R.id.tv_read_tab_shelf);
		redeemTab = (RadioButton) view.findViewById(R.id.tv_read_tab_redeem);
		shelfTab.setOnCheckedChangeListener(this);
		redeemTab.setOnCheckedChangeListener(this);
		storeTab = (RadioButton) view.findViewById(R.id.tv_read_tab_store);
		storeTab.setOnCheckedChangeListener(this);
	}
	
	
	public void setReadPager(ViewPager pager) {
		readPager = pager;
		readPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Checking the tab here calls back into onCheckedChanged, which asks the pager for
				// the page it already shows.
				selectTab(position);
			}
			
			@Override
			public void onPageScrolled(int i, float v, int i1) {}
			
			@Override
			public void onPageScrollStateChanged(int i) {}
		});
		// Restores the tab last stored under the "read_last_tab" key; the pager itself moves only
		// through onCheckedChanged when that tab becomes checked.
		selectTab(ReadPrefs.getLastIndex(activity, "read_last_tab"));
	}
}
