/*
 * Callback for the thumbnail URL request; each error schedules a ThumbnailUrlRetry one second
 * later on the calling thread's looper.
 */
package com.taldaro.mingle.register;

import android.os.Handler;
import android.text.TextUtils;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ResultParser;

class ThumbnailUrlCallback implements ApiRequests.ResponseCallback {

    final ImageUploader uploader;
    final String url;

    ThumbnailUrlCallback(ImageUploader uploader, String url) {
        this.uploader = uploader;
        this.url = url;
    }

    @Override
    public void onError(int code, String errorMessage) {
        new Handler().postDelayed(new ThumbnailUrlRetry(this), 1000);
    }

    @Override
    public void onSuccess(String response) {

        // An empty response ends the chain with no event and no retry. A non-empty one restores
        // the full budget of 5 before the image check, so that step gets its own five tries.
        if (!TextUtils.isEmpty(response)) {
            uploader.retryCount = 5;
            String thumbnailImagePath = ResultParser.parseThumbnailUrl(response);
            uploader.checkThumbnailImage(thumbnailImagePath);
        }
    }
}
