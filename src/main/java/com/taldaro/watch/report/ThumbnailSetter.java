package com.taldaro.watch.report;

import android.text.TextUtils;

/**
 * Posted to the view so it runs on the UI thread, where views may be changed.
 */
class ThumbnailSetter implements Runnable {
	final ThumbnailLoader loader;


	ThumbnailSetter(ThumbnailLoader loader) {
		this.loader = loader;
	}


	@Override
	public void run() {
		// Only apply the bitmap if the recycled view still shows the same video
		String path = (String) loader.holder.mThumbnail.getTag();
		if(!TextUtils.isEmpty(path) && path.equals(loader.item.path)) {
			loader.holder.mThumbnail.setImageBitmap(loader.item.thumbnail);
		}
	}
}
