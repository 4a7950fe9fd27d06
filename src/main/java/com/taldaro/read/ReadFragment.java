/*
 * Hosts the read screen's ViewPager, wired to a ReadTabFragment child and a ReadPagerAdapter, and
 * saves the selected page in ReadPrefs under READ_LAST_TAB. It listens on EventBus from
 * onViewCreated until onDestroyView. A UrlHolder opens OxfordStore for a result, and an OK result
 * runs a BookDownloadTask with the returned data. A ContextIntentHolder starts a download
 * directly. Both download paths move the pager to the first page.
 */
package com.taldaro.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.taldaro.container.model2.DownloadModels;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.downloader.BookDownloadTask;
import com.taldaro.event.EventBus;
import com.taldaro.read.adapter.ReadPagerAdapter;
import com.taldaro.read.lib.OxfordStore;
import com.taldaro.travalloon.R;

public class ReadFragment extends BaseDownloadFragment {
	
	private static final int BACK_DOOR_REQUEST = 4400;
		
	private Context context;
	private ViewPager pager;
	
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case BACK_DOOR_REQUEST:
				BookDownloadTask task = new BookDownloadTask(context);
				task.setExtraData(data);
				task.execute();
				pager.setCurrentItem(0, true);
				break;
			}
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.read, container, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Pairs with the register call in onViewCreated, so events stop reaching a fragment whose
		// views are gone.
		EventBus.unregister(this);
	}
	
	@com.squareup.otto.Subscribe
	public void onGoToBackDoor(IntentHolders.UrlHolder url) {
		Intent intent = new Intent(context, OxfordStore.class);
		intent.putExtra("url", url.url);
		
		startActivityForResult(intent, BACK_DOOR_REQUEST);			
	}
	
	@com.squareup.otto.Subscribe
	public void onStartDownload(DownloadModels.ContextIntentHolder contextIntentHolder) {
		startDownload(contextIntentHolder.intent);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		context = getActivity();
		
		ReadTabFragment tabFragment = (ReadTabFragment) 
				getChildFragmentManager().findFragmentById(R.id.f_read_tab);
		
		// Built with the child fragment manager, so its pages belong to this fragment.
		ReadPagerAdapter adapter = new ReadPagerAdapter(getChildFragmentManager());
		pager = (ViewPager) view.findViewById(R.id.read_pager);
		
		// Valloon card arguments open the store tab
		Bundle arguments = getArguments();
		if (arguments != null && arguments.getBoolean(ReadConstants.PARAM_VALLOONCARD, false)) {
			// Written before setCurrentItem below reads the saved tab, so the card arguments
			// always open tab 2, the store.
			ReadPrefs.setLastIndex(context, ReadPrefs.READ_LAST_TAB, 2);
			
			adapter.setArguments(arguments);
		}
		
		pager.setAdapter(adapter);
		tabFragment.setReadPager(pager);
		
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				ReadPrefs.setLastIndex(context, ReadPrefs.READ_LAST_TAB, position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { /* do nothing */ }
			
			@Override
			public void onPageScrollStateChanged(int state) { /* do nothing */ }
		});
		
		// Restores the saved page; with nothing saved, the index is 0.
		pager.setCurrentItem(ReadPrefs.getLastIndex(context, ReadPrefs.READ_LAST_TAB), true);
		
		// Register event handlers
		EventBus.register(this);
	}

	@Override
	protected void startDownload(Intent extraData) {
		super.startDownload(extraData);
		
		pager.setCurrentItem(0, true);
	}
	
	@Override
	public String getScreenName() {
		return "Read";
	}

}
