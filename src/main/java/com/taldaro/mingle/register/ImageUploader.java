/*
 * Uploads a batch of attached images on a thread pool and drives a retried two-step thumbnail
 * check through the thumbnail callback classes. uploadAttachedImage runs one task per item: paths
 * starting with "http" count as done without uploading, and other paths go to S3Uploader. The task
 * that brings the shared counter to zero posts PostFlag, unless the pool has been shut down by
 * then. A non-200 upload status stops the pool and passes the status to the handler, which reports
 * it and hides the spinner. requestThumbnailUrl and checkThumbnailImage share retryCount with
 * their callbacks, and release stops the pool and closes the cancel dialog.
 */
package com.taldaro.mingle.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.S3Uploader;
import com.taldaro.api.UserApi;
import com.taldaro.device.NetworkUtils;
import com.taldaro.event.EventBus;
import com.taldaro.m.model.ContentHolders;
import com.taldaro.mingle.register.popup.CancelRegisterDialog;
import com.taldaro.travalloon.R;
import com.taldaro.util.MediaUtils;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageUploader {

    /**
     * The work queue is an unbounded LinkedBlockingQueue, so tasks beyond the three core threads
     * wait in the queue and do not start extra threads.
     */
    private static final int POOL_CORE_SIZE = 3;
    private static final int POOL_MAX_SIZE = 5;
    private static final int POOL_KEEP_ALIVE_MS = 10000;

    /**
     * Message code the upload tasks send to the handler when an upload fails; arg1 carries the
     * status returned by S3Uploader.
     */
    private static final int ERROR_WHAT = 1000;

    private AlertDialog dialog;
    private Context context;
    private ThreadPoolExecutor executor;
    private ImmersiveSpinnerDialog spinner;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the ImageUploader.
     * Error reporting and spinner dismissal therefore run there, not on a pool thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == ERROR_WHAT) {
                ApiRequests.handleRESTError(context, msg.arg1);
                hideSpinner();
            }
        }
    };

    /**
     * Shared retry budget. The retry runnables decrement it before each retry, and a non-empty
     * thumbnail URL response resets it to 5. At 0, no request is made and RegisterFinishMarker is
     * posted instead.
     */
    int retryCount = 5;

    /**
     * Only the spinner is created here. The executor stays null until the first upload, and the
     * dialog stays null until the back key is pressed.
     */
    public ImageUploader(Context context) {
        this.context = context;
        this.spinner = new ImmersiveSpinnerDialog(context);
    }

    /**
     * When the device is offline this only shows a toast and schedules no retry, so the chain
     * stops without posting RegisterFinishMarker. Once retryCount reaches 0 it skips the request
     * and posts the marker.
     */
    public void checkThumbnailImage(String thumbnailImagePath) {
        if (retryCount > 0) {

            if (NetworkUtils.isConnected(context)) {
                UserApi.request(context, thumbnailImagePath, new ThumbnailCallback(this, thumbnailImagePath));
            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        } else {
            EventBus.post(new ContentHolders.RegisterFinishMarker());
        }
    }

    public void hideSpinner() {
        if (spinner != null && spinner.isShowing()) {
            spinner.dismiss();
        }
    }

    /**
     * shutdownNow interrupts running uploads and drops queued ones. Tasks that still finish
     * afterwards see isShutdown and post no PostFlag.
     */
    public void release() {

        if (executor != null) {
            executor.shutdownNow();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Same gate as checkThumbnailImage. On a non-empty response, ThumbnailUrlCallback resets the
     * budget and moves on to checkThumbnailImage with the parsed path.
     */
    public void requestThumbnailUrl(String url) {
        if (retryCount > 0) {

            if (NetworkUtils.isConnected(context)) {
                UserApi.requestThumbnailUrl(context, url, new ThumbnailUrlCallback(this, url));
            } else {
                Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
            }
        } else {
            EventBus.post(new ContentHolders.RegisterFinishMarker());
        }
    }

    /**
     * The spinner cannot be cancelled by the user. A back key down opens CancelRegisterDialog,
     * which is kept in dialog so that release can dismiss it. Returning true consumes every key
     * event, including key up.
     */
    public void showSpinner() {

        if (spinner != null && !spinner.isShowing()) {
            spinner.show();
            spinner.setCancelable(false);
            spinner.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        ImageUploader.this.dialog = new CancelRegisterDialog(context).create();
                        ImageUploader.this.dialog.show();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * itemCount must not exceed the size of either list. Example: itemCount 3 with one "http" path
     * and two local uploads returning 200 takes the counter 3, 2, 1, 0, and whichever task reaches
     * 0 posts PostFlag(isPublic).
     */
    public void uploadAttachedImage(final boolean isPublic, final int itemCount, final ArrayList<String> imageNameList, final ArrayList<String> imagePathList) {

        if (NetworkUtils.isConnected(context)) {
            // shutdown lets the previous pool finish its queued tasks but accepts no new ones.
            // Those tasks then see isShutdown and post no PostFlag for the old batch.
            if (executor != null) {
                executor.shutdown();
            }
            executor = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, POOL_KEEP_ALIVE_MS, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            // Lets idle core threads exit after the 10-second keep-alive, so the pool holds no
            // threads between batches.
            executor.allowCoreThreadTimeOut(true);
            // Counts the tasks still to finish; the one that brings it to 0 posts the completion event.
            final AtomicInteger left = new AtomicInteger(itemCount);
            showSpinner();

            for (int i = 0; i < itemCount; i++) {

                final String name = imageNameList.get(i);
                final String path = imagePathList.get(i);
                final String mimeType = MediaUtils.getMimeType(path);

                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        boolean isQueueWorkDone = false;
                        int rc;

                        // Remote images are already uploaded, so they only count toward
                        // completion.
                        if (path.startsWith("http")) {
                            isQueueWorkDone = left.decrementAndGet() == 0;

                            if (isQueueWorkDone && (!executor.isShutdown())) {
                                EventBus.post(new ContentHolders.PostFlag(isPublic));
                            }
                        } else {
                            rc = S3Uploader.uploadAskImage(context, S3Uploader.UPLOAD_ASK_IMAGE_PATH, name, path, mimeType);

                            if (rc == 200) {
                                isQueueWorkDone = left.decrementAndGet() == 0;

                                if (isQueueWorkDone && (!executor.isShutdown())) {
                                    EventBus.post(new ContentHolders.PostFlag(isPublic));
                                }
                            } else {
                                // try to upload asked image fail
                                executor.shutdownNow();
                                // This runs on a pool thread, so the error goes through the
                                // handler to reach the UI. shutdownNow first cancels the remaining
                                // tasks, so this batch posts no PostFlag.
                                handler.sendMessage(handler.obtainMessage(ERROR_WHAT, rc, 0));
                            }
                        }
                    }

                });
            }
        } else {
            Toast.makeText(context, R.string.network_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
