/*
 * Application object that sets service base URLs and the login mode at start and listens on the
 * event bus to drive downloads. Start and pending events go to DownloadService as messages when
 * the service is both running and bound; otherwise they are enqueued. Cancel and remove events
 * look up the book by bid and send its KEY to the service, but only while the service is bound.
 * The application registers on the bus in onCreate and unregisters in onTerminate.
 */
package com.taldaro.container;

import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.taldaro.activation.ActivationApi;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.S3Uploader;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.downloader.AbsDownloadable;
import com.taldaro.downloader.DownloadService;
import com.taldaro.downloader.DownloadStatus;
import com.taldaro.event.BusEvents.BidCancel;
import com.taldaro.event.BusEvents.BidRemove;
import com.taldaro.event.BusEvents.ItemPending;
import com.taldaro.event.BusEvents.ItemStart;
import com.taldaro.event.EventBus;
import com.taldaro.fcm.NotificationHelper;
import com.taldaro.read.adapter.StoreHelper;
import com.taldaro.user.UserPrefs;
import com.taldaro.travalloon.R;

public class ContainerApplication extends AbsDownloadable {
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install belongs in attachBaseContext, before classes from secondary dex files
        // load, on platforms without native multidex.
        MultiDex.install(this);
    }

    @com.squareup.otto.Subscribe
    public void onCancelDownload(BidCancel flag) {
        // The CANCELED update below runs even when the service is not bound or no book matches the
        // bid.
        if (DownloadService.isBinded()) {
            Book book = DownloadStore.getInstance(this).get(flag.bid);
            if (book != null) {
                // The service identifies downloads by the book's KEY, not by its bid.
                sendMessage(DownloadService.REQ_DOWNLOAD_CANCEL, Integer.valueOf(book.KEY));
            }
        }
        DownloadStore.getInstance(this).updateStatus(flag.bid, DownloadStatus.CANCELED);
    }

    public void onCreate() {
        super.onCreate();

        ApiUrls.setBaseUrl(this);
        S3Uploader.setBaseUrl(this);
        ActivationApi.setBaseUrl("http://service.example");
        UserPrefs.setLoginBased(getResources().getBoolean(R.bool.login_based));
        StoreHelper.setStoreUrl(this);

        // Notification channels exist only from API 26, so older versions skip this.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.createChannel(this);
        }
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        EventBus.register(this);
    }

    @com.squareup.otto.Subscribe
    public void onPendingDownload(ItemPending event) {
        // Both conditions are required; a service that is running but not bound gets the item
        // through enqueue instead.
        if ((DownloadService.isRunning()) && (DownloadService.isBinded())) {
            sendMessage(DownloadService.REQ_DOWNLOAD_PENDING, event.item);
        } else {
            enqueue(event.item);
        }
    }

    @com.squareup.otto.Subscribe
    public void onRemoveDownload(BidRemove flag) {
        // Unlike cancel, remove changes no stored status here.
        if (DownloadService.isBinded()) {
            Book book = DownloadStore.getInstance(this).get(flag.bid);
            if (book != null) {
                sendMessage(DownloadService.REQ_DOWNLOAD_REMOVE, Integer.valueOf(book.KEY));
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onStartDownload(ItemStart event) {
        if ((DownloadService.isRunning()) && (DownloadService.isBinded())) {
            // Same route as pending, but with the start request code.
            sendMessage(DownloadService.REQ_DOWNLOAD_START, event.item);
        } else {
            enqueue(event.item);
        }
    }

    public void onTerminate() {
        super.onTerminate();
        EventBus.unregister(this);
    }
}
