/*
 * Sends app-wide broadcasts with a download's progress or status, tagged with the book's bid;
 * receivers filter on these two action strings.
 */
package com.taldaro.downloader;

import android.content.Context;
import android.content.Intent;

public class DownloadBroadcasts {
    public static final String UPDATE_PROGRESS = "UPDATE_PROGRESS";
    public static final String UPDATE_STATUS = "UPDATE_STATUS";

    public static void updateProgress(Context context, String bid, long size, int progress) {
        Intent intent = new Intent(UPDATE_PROGRESS);
        intent.putExtra("bid", bid);
        intent.putExtra("downloaded", size);
        intent.putExtra("progress", progress);
        context.sendBroadcast(intent);
    }

    public static void updateStatus(Context context, String bid, DownloadStatus status) {
        Intent intent = new Intent(UPDATE_STATUS);
        intent.putExtra("bid", bid);
        // Sends the value from status.get(), not the enum itself, so receivers must map it back.
        intent.putExtra("status", status.get());
        context.sendBroadcast(intent);
    }
}
