package com.taldaro.read.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.taldaro.read.RedeemFragment;
import com.taldaro.read.ShelfFragment;
import com.taldaro.read.StoreFragment;

public class ReadPagerAdapter extends FragmentStatePagerAdapter {
	private Bundle arguments;

	public ReadPagerAdapter(FragmentManager fm) {
		super(fm);
	}


	/**
	 * Three fixed pages: 0 is the shelf, 1 is redeem and 2 is the store. Any other position returns null. A store
	 * rebuilt later receives null arguments.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment ret = null;
		switch (position) {
			case 0:
				ret = ShelfFragment.newInstance(null);
				break;
			case 1:
				ret = RedeemFragment.newInstance();
				break;
			case 2:
				// Arguments (a valloon card) are handed to the store only once
				ret = StoreFragment.newInstance(arguments);
				arguments = null;
				break;
		}
		return ret;
	}

	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
