/*
 * Tracks one Downloader per book, keyed by Book.KEY in a SparseArray. put reuses the Downloader
 * already stored under a key and only updates its status, creating one from the Book when none
 * exists. The lookup methods scan values in SparseArray index order, which is ascending key order,
 * and return the first match, or -1 or null when none matches.
 */
package com.taldaro.downloader;

import android.content.Context;
import android.util.SparseArray;

import com.taldaro.db.Book;

public class DownloadManager {
    private Context context;
    private SparseArray<Downloader> downloaders;

    public DownloadManager(Context context) {
        this.context = context;
        this.downloaders = new SparseArray<>();
    }

    public void put(Book book) {
        // Converts the stored int STATUS back to its enum constant.
        this.put(book, DownloadStatus.get(book.STATUS));
    }

    public void put(Book book, DownloadStatus status) {
        if (this.downloaders != null) {
            // When a Downloader already exists for the key, it keeps its original Book and queue;
            // only the status from this call is applied.
            Downloader downloader = this.downloaders.get(book.KEY);

            if (downloader == null) {
                downloader = new Downloader(context, book);
            }

            downloader.setStatus(status);
            this.downloaders.put(book.KEY, downloader);
        }
    }

    public void remove(int key) {
        if (this.downloaders != null) {
            this.downloaders.remove(key);
        }
    }

    public boolean hasDownloadingItem() {
        boolean hasDownloading = false;
        // Stops at the first Downloader reporting isDownloading.
        int count = this.downloaders.size();
        for (int index = 0; index < count; index++) {
            Downloader bookDownloader = downloaders.valueAt(index);
            if (bookDownloader != null && bookDownloader.isDownloading()) {
                hasDownloading = true;
                break;
            }
        }
        return hasDownloading;
    }

    public boolean hasPendingItem() {
        boolean hasPending = false;
        for (int index = 0; index < downloaders.size(); index++) {
            Downloader bookDownloader = downloaders.valueAt(index);
            if (bookDownloader != null && bookDownloader.getStatus() == DownloadStatus.PENDING) {
                hasPending = true;
                break;
            }
        }
        return hasPending;
    }

    /**
     * Returns the key of the first PENDING Downloader in ascending key order, not the earliest one
     * added, or -1 when none is pending.
     */
    public int getPendingDownloaderKey() {
        int pendingKey = -1;
        for (int index = 0; index < downloaders.size(); index++) {
            Downloader bookDownloader = downloaders.valueAt(index);
            if (bookDownloader != null && bookDownloader.getStatus() == DownloadStatus.PENDING) {
                pendingKey = bookDownloader.getKey();
                break;
            }
        }
        return pendingKey;
    }

    /**
     * Returns the first Downloader whose isDownloading is true, or null.
     */
    public Downloader getCurrentlyDownloading() {
        Downloader downloader = null;
        int count = downloaders.size();
        for (int index = 0; index < count; index++) {
            Downloader candidate = downloaders.valueAt(index);
            if (candidate != null && candidate.isDownloading()) {
                downloader = candidate;
                break;
            }
        }
        return downloader;
    }

    public String getBID(int key) {
        // Returns null when no Downloader is registered under the key.
        return downloaders.get(key) != null ? downloaders.get(key).getBID() : null;
    }

    public Downloader get(int key) {
        return this.downloaders != null ? this.downloaders.get(key) : null;
    }

}
