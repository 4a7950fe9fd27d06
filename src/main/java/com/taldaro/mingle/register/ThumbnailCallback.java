/*
 * Callback for the thumbnail check request, whose retries come through ThumbnailRetry; the retry
 * Handler binds to the looper of the thread that calls onError.
 */
package com.taldaro.mingle.register;

import android.os.Handler;

import com.taldaro.api.ApiRequests;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.ContentHolders;

class ThumbnailCallback implements ApiRequests.ResponseCallback {

    /**
     * Holds the uploader whose shared retryCount each retry spends, and the path to check again.
     */
    final ImageUploader uploader;
    final String url;

    ThumbnailCallback(ImageUploader uploader, String url) {
        this.uploader = uploader;
        this.url = url;
    }

    @Override
    public void onError(int code, String errorMessage) {
        // Errors retry after one second. Both success and an exhausted budget end with
        // RegisterFinishMarker.
        new Handler().postDelayed(new ThumbnailRetry(this), 1000);
    }

    @Override
    public void onSuccess(String response) {
        EventBus.post(new ContentHolders.RegisterFinishMarker());
    }
}
