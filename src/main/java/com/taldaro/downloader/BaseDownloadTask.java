/*
 * Runs a background download with a blocking spinner and reports each outcome to the user on the
 * thread that built the task. The constructor creates a Handler on that thread. Subclasses call
 * sendMessage from doInBackground with a code and a Book, and the handler turns the code into
 * event-bus posts, a toast or a dialog. onPreExecute shows a spinner the user cannot cancel and
 * onPostExecute dismisses it, so overrides of either must call super. The helpers pick the storage
 * area from preferences, check free space, make a URL fetchable and read a content length from the
 * server.
 */
package com.taldaro.downloader;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.taldaro.util.DialogBuilder;
import com.taldaro.cache.UrlUtils;
import com.taldaro.device.StorageUtils;
import com.taldaro.db.Book;
import com.taldaro.event.BusEvents.BidLoad;
import com.taldaro.event.BusEvents.BidListUpdate;
import com.taldaro.event.BusEvents.ItemContextEvent;
import com.taldaro.event.EventBus;
import com.taldaro.resources.R;
import com.taldaro.util.crypto.SignedUrls;
import com.taldaro.view.ImmersiveSpinnerDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseDownloadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Connect and read timeout in milliseconds (120 000, two minutes), used by fetchContentLength.
     */
    public static final int TIMEOUT = 120 * 1000;

    /**
     * Codes passed to sendMessage; the handler below maps each one to its UI effect and ignores
     * any code it does not list.
     */
    public static final int MSG_DOWNLOAD_READY = 100;
    public static final int MSG_DOWNLOAD_DONE = 110;
    public static final int MSG_DOWNLOAD_SUSPENDED = 120;
    public static final int MSG_NETWORK_REQUIRED = 400;
    public static final int MSG_FAILED_TO_AUTHENTICATE = 401;
    public static final int MSG_FAILED_TO_AUTHORIZE = 410;
    public static final int MSG_NOT_ENOUGH_SPACE = 420;
    public static final int MSG_ALREADY_IN_SHELF = 430;
    /**
     * Preference key read by getStorageType; a missing value counts as false, which means internal
     * storage.
     */
    public static final String EXTERNAL_STORAGE = "use_external_storage";

    private Context context;
    private Handler handler;
    private ImmersiveSpinnerDialog progressDialog;

    public abstract void setExtraData(Intent intent);

    @SuppressLint("HandlerLeak")
    public BaseDownloadTask(Context context) {
        this.context = context;

        // new Handler() binds to the Looper of the thread running the constructor and throws if
        // that thread has none. Messages sent from doInBackground are handled on that thread,
        // which is where the toasts and dialogs below are shown.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The ready, done and suspended cases cast msg.obj to Book, so sendMessage
                    // must pass a Book for these codes. The done case also reads book.BID, so a
                    // null there would throw.
                    case MSG_DOWNLOAD_READY:
                        EventBus.post(new BidListUpdate((Book) msg.obj));
                        EventBus.post(new ItemContextEvent(context, (Book) msg.obj));
                        break;

                    // Unlike the ready and suspended cases, done posts a load request for the
                    // book's BID instead of an item context event.
                    case MSG_DOWNLOAD_DONE: {
                        Book book = (Book) msg.obj;
                        EventBus.post(new BidListUpdate(book));
                        EventBus.post(new BidLoad(book.BID));
                    }
                    break;

                    case MSG_DOWNLOAD_SUSPENDED: {
                        EventBus.post(new BidListUpdate((Book) msg.obj));
                        EventBus.post(new ItemContextEvent(context, (Book) msg.obj));
                    }
                    break;

                    // The error cases never read msg.obj, so sendMessage may pass a null book with
                    // these codes.
                    case MSG_NETWORK_REQUIRED:
                        Toast.makeText(BaseDownloadTask.this.context, R.string.network_connection_error, Toast.LENGTH_LONG)
                                .show();
                        break;

                    case MSG_FAILED_TO_AUTHENTICATE:
                        new AlertDialog.Builder(BaseDownloadTask.this.context)
                                .setMessage(R.string.network_hmac_failed)
                                .setNegativeButton(R.string.okay, (dialogInterface, i) -> dialogInterface.dismiss())
                                .show();
                        break;

                    case MSG_FAILED_TO_AUTHORIZE:
                        Toast.makeText(BaseDownloadTask.this.context, R.string.azure_authorization_error, Toast.LENGTH_LONG)
                                .show();
                        break;

                    case MSG_ALREADY_IN_SHELF:
                        Toast.makeText(getContext(), R.string.already_in_shelf, Toast.LENGTH_LONG)
                                .show();
                        break;

                    case MSG_NOT_ENOUGH_SPACE:
                        DialogBuilder.build(BaseDownloadTask.this.context, R.string.not_enough_space, R.string.okay).show();
                        break;
                }
            }
        };
    }

    /**
     * Reads the preference on every call, so a change takes effect for the next check; the
     * returned code is the one hasEnoughSpace switches on.
     */
    protected int getStorageType() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean useExternalStorage = pref.getBoolean(EXTERNAL_STORAGE, false);

        // 1 is external storage, 0 internal
        if (useExternalStorage)
            return 1;
        else
            return 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Shown before doInBackground starts; setCancelable(false) stops back presses from closing
        // it, so only onPostExecute dismisses it.
        progressDialog = new ImmersiveSpinnerDialog(context);
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Message.obtain takes a pooled message, and sendToTarget queues it on the handler so the UI
     * work leaves the background thread.
     */
    protected void sendMessage(int msg, Book book) {
        Message.obtain(handler, msg, book).sendToTarget();
    }

    protected String resolveUrl(String url) {
        if ((url != null) && (url.contains(".cloudfront.net") || url.contains("cn-north-")))
            return SignedUrls.getSignedUrl(getContext(), url);
        else if (SignedUrls.isS3(url)) {
            return SignedUrls.getPresignedUrl(getContext(), url);
        } else
            return UrlUtils.encode(url);
    }

    /**
     * Free space must be strictly above 2.2 times the size: a size of 100 000 000 bytes needs more
     * than 220 000 000 free. Code 0 checks internal storage and 1 checks secondary storage; any
     * other code returns false.
     */
    protected boolean hasEnoughSpace(int storage, long size) {
        switch (storage) {
            case 0:
                return (StorageUtils.getInternalStorageSize() > (float) size * 2.2f);
            case 1:
                return (StorageUtils.getSecondaryStorageSize() > (float) size * 2.2f);
        }

        return false;
    }

    /**
     * Connects only to read the Content-Length header, so it must run off the main thread, where
     * Android forbids network calls. It returns 0 after an IOException, and getContentLength gives
     * -1 when the header is missing or above int range, so a result of zero or less means the
     * length is unknown.
     */
    protected long fetchContentLength(String url) {
        long length = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.connect();

            length = connection.getContentLength();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return length;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The null check covers a subclass that skipped super.onPreExecute, which leaves no dialog
        // to dismiss.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
