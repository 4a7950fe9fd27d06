/*
 * Base for fragments that start a download from an Intent. It reads the download type and category
 * id, runs a CategoryDownloadTask with them, and also hands the same intent to
 * NavIntents.downloadBook.
 */
package com.taldaro.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taldaro.BaseFragment;
import com.taldaro.container.NavIntents;
import com.taldaro.data.CategoryDownloadTask;

public abstract class BaseDownloadFragment extends BaseFragment {
	private Context activity;
	
	protected void startDownload(Intent intent) {
		if (intent != null) {
			int downloadType = intent.getIntExtra("download_type", 0);
			// Missing extras default to type 0 and category -1.
			int catId = intent.getIntExtra("category_id", -1);
			CategoryDownloadTask task = new CategoryDownloadTask(activity);
			task.setExtraData(intent, downloadType, catId);
			task.execute();
			
			NavIntents.downloadBook(activity, intent);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
}
