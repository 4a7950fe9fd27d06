/*
 * Extends the book download task so that, when it ends in the ready, done or suspended state, the
 * downloaded book's BID is linked to a category through StoreHelper before the parent's own
 * completion handling runs.
 */
package com.taldaro.data;

import android.content.Context;
import android.content.Intent;

import com.taldaro.downloader.BookDownloadTask;
import com.taldaro.read.adapter.StoreHelper;

public class CategoryDownloadTask extends BookDownloadTask {

    private int categoryId;

    public CategoryDownloadTask(Context context) {
        super(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return super.doInBackground(params);
    }

    /**
     * If this is never called, categoryId stays 0 and 0 is what gets stored for the book.
     */
    public void setExtraData(Intent intent, int position, int categoryId) {
        super.setExtraData(intent, position);
        this.categoryId = categoryId;
    }

    @Override
    protected void onPostExecute(Void v) {
        switch(resultCode) {
            case MSG_DOWNLOAD_READY:
            case MSG_DOWNLOAD_DONE:
        	case MSG_DOWNLOAD_SUSPENDED:
        		StoreHelper.setCategoryId(getContext(), item.BID, categoryId);
                break;
            default:
        }
        // The category is saved first, then the parent handles every result code as usual.
        super.onPostExecute(v);
    }
}
