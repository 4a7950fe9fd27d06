package com.taldaro.watch.report;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * One thread per item. It stores the bitmap on the item, so later binds reuse it.
 */
class ThumbnailLoader extends Thread {
	final ReportVideoActivity.VideoListAdapter.VideoViewHolder holder;
	final ReportVideoActivity.VideoItem item;


	ThumbnailLoader(ReportVideoActivity.VideoListAdapter.VideoViewHolder holder, ReportVideoActivity.VideoItem item) {
		this.holder = holder;
		this.item = item;
	}


	@Override
	public void run() {
		// Build the thumbnail off the UI thread; mark the item when no preview can be made
		item.thumbnail = ThumbnailUtils.createVideoThumbnail(item.path, MediaStore.Images.Thumbnails.MINI_KIND);
		item.nopreview = item.thumbnail == null;
		if(!item.nopreview) {
			// The bitmap is handed to the UI thread, because views must not be changed here.
			holder.mThumbnail.post(new ThumbnailSetter(ThumbnailLoader.this));
		}
	}
}
