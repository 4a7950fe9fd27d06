/*
 * Runs one delayed thumbnail retry: it spends one unit of the uploader's retryCount, then checks
 * the same path again, and that check posts RegisterFinishMarker once the count is zero.
 */
package com.taldaro.mingle.register;

class ThumbnailRetry implements Runnable {

    final ThumbnailCallback callback;

    ThumbnailRetry(ThumbnailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.uploader.retryCount--;
        callback.uploader.checkThumbnailImage(callback.url);
    }
}
