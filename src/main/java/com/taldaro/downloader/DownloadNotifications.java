/*
 * Builds and updates the single status-bar notification of each download, posted under the
 * download's key so every call replaces the same entry. get creates an ongoing builder that opens
 * the container screen, and add posts it. updateProgress refreshes the bar and percentage, unpack
 * switches to an indeterminate bar, and complete or stopped leave it dismissible. Each call
 * changes the same Builder, so settings from an earlier call carry over unless a later call
 * overwrites them.
 */
package com.taldaro.downloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.taldaro.AppConstants;
import com.taldaro.cache.ApiUrls;
import com.taldaro.resources.R;

import java.text.DecimalFormat;

public class DownloadNotifications {
    private static final String CONTAINER_ACTIVITY = "com.taldaro.container.ContainerActivity";
    private static final String BOOK_ACTIVITY = "com.taldaro.viewer.BookActivity";
    /**
     * Same 0 to 1000 scale as BookDownloader.MAX_PROGRESS, in tenths of a percent.
     */
    private static final int PROGRESS_MAX = 1000;

    public static void add(Context context, int key, NotificationCompat.Builder notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setSmallIcon(android.R.drawable.stat_sys_download);
        notificationManager.notify(key, notification.build());
    }

    public static void complete(Context context, int key, int type, int storage, String bid, String xmlUrl, NotificationCompat.Builder notification) {
        Intent intent = createContainerIntent(context);
        intent.putExtra("type", type);
        intent.putExtra("storage", storage);
        intent.putExtra("bid", bid);
        intent.putExtra("xmlUrl", xmlUrl);
        // The request code is the current time in milliseconds cut to an int, so completions at
        // different moments get separate PendingIntents and FLAG_UPDATE_CURRENT does not overwrite
        // another book's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setContentText(DownloadStatus.DONE.getMessage());
        notification.setContentIntent(pendingIntent);
        notification.setSmallIcon(R.drawable.notify_download_done);
        // Passing zero for both values removes the progress bar from the finished notification.
        notification.setProgress(0, 0, false);
        notification.setAutoCancel(true);
        notification.setOngoing(false);
        notificationManager.notify(key, notification.build());
    }


    public static NotificationCompat.Builder get(Context context, String title, DownloadStatus status) {
        Intent intent = createContainerIntent(context);
        // Every in-progress notification uses request code 0 and an intent without extras, so they
        // all share one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setContentTitle(title);
        notification.setContentText(status.getMessage());
        notification.setContentIntent(pendingIntent);
        notification.setProgress(PROGRESS_MAX, 0, false);
        notification.setSmallIcon(android.R.drawable.stat_sys_download);
        notification.setAutoCancel(false);
        notification.setOngoing(true);

        return notification;
    }

    public static void remove(Context context, int key) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(key);
    }

    public static void stopped(Context context, int key, DownloadStatus status, NotificationCompat.Builder notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setContentText(status.getMessage());
        // The progress bar is not cleared here, so the stopped notification keeps the last bar it
        // showed.
        notification.setSmallIcon(android.R.drawable.stat_notify_error);
        notification.setAutoCancel(true);
        notification.setOngoing(false);
        notificationManager.notify(key, notification.build());
    }

    public static void unpack(Context context, int key, DownloadStatus status, NotificationCompat.Builder notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.setContentText(status.getMessage());
        // With max 0 and indeterminate true, the bar animates and shows no amount.
        notification.setProgress(0, 0, true);
        notification.setAutoCancel(false);
        notification.setOngoing(true);
        notificationManager.notify(key, notification.build());
    }

    public static void updateProgress(Context context, int key, NotificationCompat.Builder notification, float progressInPercentage, int progressValue) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pattern keeps at most two decimals and drops trailing zeros: 53.7 gives "53.7" and
        // 50.0 gives "50".
        notification.setContentText(DownloadStatus.IN_PROGRESS.getMessage() + "  " + new DecimalFormat("###.##").format(progressInPercentage) + "%");
        notification.setSmallIcon(android.R.drawable.stat_sys_download);
        notification.setProgress(PROGRESS_MAX, progressValue, false);
        notification.setAutoCancel(false);
        notification.setOngoing(true);
        notificationManager.notify(key, notification.build());
    }

    /**
     * Sets NEW_TASK so the intent can be started from outside an activity; the base directory
     * joins the storage root with the data path taken from xmlUrl.
     */
    private static Intent createBookIntent(Context context, int storage, String bid, String xmlUrl) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(context.getPackageName(), BOOK_ACTIVITY));
        intent.putExtra("bid", bid);
        intent.putExtra("book_base_dir", AppConstants.getBaseDir(storage) + ApiUrls.getDataPath(xmlUrl));
        return intent;
    }

    /**
     * Names its target by class-name string within this app's package, so renaming that class
     * breaks the link without a compile error.
     */
    private static Intent createContainerIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(context.getPackageName(), CONTAINER_ACTIVITY));
        return intent;
    }
}
