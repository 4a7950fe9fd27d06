/*
 * Runs one delayed thumbnail URL retry: it spends one unit of the uploader's retryCount, then
 * requests the URL again, and at zero that request posts RegisterFinishMarker instead.
 */
package com.taldaro.mingle.register;

class ThumbnailUrlRetry implements Runnable {

    final ThumbnailUrlCallback callback;

    ThumbnailUrlRetry(ThumbnailUrlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.uploader.retryCount--;
        callback.uploader.requestThumbnailUrl(callback.url);
    }
}
