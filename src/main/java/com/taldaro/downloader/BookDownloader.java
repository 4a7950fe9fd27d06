/*
 * Holds the state of one book download, plus the helpers a transfer loop needs: target directory
 * and file name, fetch URL, progress bookkeeping, wake and Wi-Fi locks, notifications and
 * unpacking. The constructor copies fields from a Book and builds an ongoing notification. The
 * caller then drives the transfer through startProgressUpdates, the two size setters and finish. A
 * Handler on the constructing thread polls the shared progress and status fields every 500 ms and
 * pushes them out as broadcasts and, less often, as notification updates. cancel only changes
 * status, so the caller's loop has to check isCanceled itself.
 */
package com.taldaro.downloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.taldaro.AppConstants;
import com.taldaro.cache.ApiUrls;
import com.taldaro.cache.UrlUtils;
import com.taldaro.db.Book;
import com.taldaro.download.GameAssets;
import com.taldaro.event.BusEvents.BidListUpdate;
import com.taldaro.event.EventBus;
import com.taldaro.util.crypto.DrmConfig;
import com.taldaro.util.crypto.SignedUrls;

import java.io.File;
import java.util.Queue;

@SuppressLint("HandlerLeak")
public class BookDownloader {
    protected static final int BUFFER_SIZE = 16 * 1024;
    protected static final int TIMEOUT = 120 * 1000;
    protected static final int NONE = -1;
    /**
     * Progress is kept in tenths of a percent, from 0 to 1000, which matches the notification's
     * PROGRESS_MAX.
     */
    public static final int MIN_PROGRESS = 0;
    public static final int MAX_PROGRESS = 1000;
    private static final String WAKE_LOCK_TAG = ":ReaderWakeLock";
    private static final String WIFI_LOCK_TAG = ":ReaderWifiLock";

    /**
     * Private codes understood only by progressHandler.
     */
    private static final int MSG_UPDATE_PROGRESS = 1001;
    private static final int MSG_STATUS_CHANGED = 1002;

    private Context context;
    private String bid;
    private int key;
    private int type;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private DownloadStatus status;
    private String xmlUrl;
    private String bookCover;
    private long downloadedSize;
    private long totalSize;
    private int storage;
    private NotificationCompat.Builder notification;
    private boolean progressRunning;
    /**
     * Written by the two size setters and by finish, and read on every handler tick.
     */
    private float progress = 0;
    private DownloadStats stats;
    private boolean isZipFile;

    /**
     * The update case reposts itself 500 ms later only while progress is below 1000 and status is
     * IN_PROGRESS. Any other status or a full bar therefore ends the loop without a call, and
     * stopProgressUpdates removes a tick that is already queued.
     */
    private Handler progressHandler = new Handler() {
        // Kept across ticks; at one tick per 500 ms, the refresh on the fifth tick comes every 2.5
        // s, while the broadcast goes out on every tick.
        private int tickCount = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    if (progress < MAX_PROGRESS && status == DownloadStatus.IN_PROGRESS) {
                        int intProgress = (int) progress;
                        // the notification is refreshed only on every fifth tick
                        if (tickCount++ == 4) {
                            tickCount = 0;
                            // Dividing by 10 turns tenths into a percentage for the text, so 537.0
                            // shows as 53.7%, while intProgress 537 fills the bar on its 0 to 1000
                            // scale.
                            DownloadNotifications.updateProgress(context, key, notification, progress / 10, intProgress);
                        }
                        DownloadBroadcasts.updateProgress(context, bid, downloadedSize, intProgress);
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);
                    }
                    break;

                case MSG_STATUS_CHANGED:
                    EventBus.post(new BidListUpdate(bid));
                    break;
            }
        }
    };

    /**
     * Returns the last directory of the URL path, wrapped in separators. For the path
     * /a/b/c/file.xml, removing the file name leaves /a/b/c/, split drops the trailing empty piece
     * to give ["", "a", "b", "c"], and the result is /c/. If only "/" remains, split returns an
     * empty array and the result is null.
     */
    public static String getLastDirectoryFromURL(final String url) {

        String filename = UrlUtils.getFilename(url);
        String path = UrlUtils.getPath(url).replace(filename, "");
        // a "sub" query parameter carries the path to use instead
        if (UrlUtils.hasQueryParameter(url, "sub")) {
            String npsv2Path = UrlUtils.getQueryParameter(url, "sub");
            Uri uri = Uri.parse(npsv2Path);
            String subPath = uri.getPath();
            // This name comes from the sub path itself. Every
            // occurrence of it is removed from the sub path.
            String npsv2FileName = UrlUtils.getFilename(subPath);
            path = subPath.replace(npsv2FileName, "");
        }
        String last = null;
        if (path != null) {
            String[] subDirs = path.split(File.separator); //converts path string to directory array
            if (subDirs != null && subDirs.length > 0) {
                last = File.separator + subDirs[subDirs.length - 1] + File.separator; //get last item from array i.e. folder name
            }
        }
        return last;
    }


    /**
     * Every downloader starts as PENDING whatever the book's state. downloadedSize is seeded from
     * the book, so a resumed download keeps its byte count, but progress stays 0 until a size
     * setter runs.
     */
    public BookDownloader(Context context, Book book) {
        this.context = context;
        this.progressRunning = false;

        this.type = book.TYPE;
        this.bid = book.BID;
        this.key = book.KEY;
        this.xmlUrl = book.XML_URL;
        this.bookCover = book.BOOK_COVER;
        this.status = DownloadStatus.PENDING;
        this.downloadedSize = book.DOWNLOADED_SIZE;
        this.totalSize = book.TOTAL_SIZE;
        this.storage = book.STORAGE;
        // Built with in-progress text but not posted until addNotification runs.
        this.notification = DownloadNotifications.get(context, book.TITLE, DownloadStatus.IN_PROGRESS);

        this.stats = new DownloadStats();
        this.stats.title = book.TITLE;
        this.stats.totalSize = book.TOTAL_SIZE;
        this.stats.sizeDownloaded = book.DOWNLOADED_SIZE;
        Queue<String> list = book.DOWNLOAD_LIST;
        // A null download list counts as zero files, which makes getAverageLatency return 0.
        this.stats.numberOfFile = list != null ? list.size() : 0;
        this.isZipFile = book.isZipFile;
    }

    /**
     * Only changes the field; the progress loop stops on its next tick because the status is no
     * longer IN_PROGRESS.
     */
    public void cancel() {
        this.status = DownloadStatus.CANCELED;
    }

    public String getBID() {
        return bid;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public int getKey() {
        return key;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    /**
     * The field stays set after release, and a second release of a reference-counted lock throws;
     * the catch logs that and goes on.
     */
    protected void releaseWifiLock() {
        if (this.wifiLock != null) {
            try {
                this.wifiLock.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void notifyStatusChanged() {
        if (progressHandler != null) {
            progressHandler.sendEmptyMessage(MSG_STATUS_CHANGED);
        }
    }

    public boolean isCanceled() {
        return (this.status == DownloadStatus.CANCELED);
    }

    /**
     * UNPACKING counts as active as well as IN_PROGRESS.
     */
    public boolean isDownloading() {
        return (status == DownloadStatus.IN_PROGRESS || this.status == DownloadStatus.UNPACKING);
    }

    /**
     * Each call starts a new tick chain; progressRunning lets callers see whether a chain has
     * already been started.
     */
    protected void startProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
        progressRunning = true;
    }

    protected void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        progressRunning = false;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    /**
     * For types 0 and 4, a non-zip file has its extension changed by DrmConfig and a zip keeps the
     * URL's file name. Types 1 to 3 keep the URL's file name, and any other type gives null.
     */
    protected String getLocalFileName(String url) {
        switch (type) {
            case 0:
            case 4:
                if (this.isZipFile()) {
                    return UrlUtils.getFilename(url);
                }
                return DrmConfig.changeExtension(UrlUtils.getFilename(url));
            case 2:
                return UrlUtils.getFilename(url);
            case 1:
                return UrlUtils.getFilename(url);
            case 3:
                return UrlUtils.getFilename(url);
        }

        return null;
    }

    protected int getStorage() {
        return storage;
    }

    protected int getType() {
        return type;
    }

    protected boolean isProgressRunning() {
        return progressRunning;
    }

    protected boolean isZipFile() {
        return this.isZipFile;
    }

    protected void notifyUnpacking() {
        DownloadNotifications.unpack(context, key, status, notification);
    }

    protected void releaseWakeLock() {
        if (this.wakeLock != null) {
            try {
                this.wakeLock.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the relative directory for a file. With bid "123": types 0 and 4 as zip give 123/,
     * types 0 and 4 otherwise give the URL's last directory such as /c/, type 2 gives /123/, type
     * 1 gives epub/123/, type 3 gives 123/, and any other type gives null.
     */
    protected String getDirectory(String url) {
        switch (type) {
            case 0:
            case 4:
                if (this.isZipFile) { // returns bid/ for zip files
                    return bid + File.separatorChar;
                } else {
                    return getLastDirectoryFromURL(url);
                }
            case 2:
                return File.separatorChar + bid + File.separatorChar;
            case 1:
                return "epub" + File.separatorChar + bid + File.separatorChar;
            case 3:
                return bid + File.separatorChar;
        }

        return null;
    }

    protected String getDownloadUrl(String url) {
        if (url.contains(".cloudfront.net") || url.contains("cn-north-"))
            return SignedUrls.getSignedUrl(context, url);
        else if (SignedUrls.isS3(url)) {
            return SignedUrls.getPresignedUrl(context, url);
        } else if (url.startsWith("game://"))
            return GameAssets.getSignedURL(context, url);

        else
            return UrlUtils.encode(url);
    }

    /**
     * Type 0 matches a fixed file-name suffix, type 1 compares file names with bookCover, and
     * every other type returns false.
     */
    protected boolean isCoverFile(String url) {
        switch (type) {
            case 0:
                return url.endsWith("t_0001.png");
            case 1:
                return UrlUtils.getFilename(url).equals(UrlUtils.getFilename(bookCover));
        }

        return false;
    }

    /**
     * The message code is 7002 only for DONE and 7003 for every other status, UNPACK included. Any
     * status other than DONE, UNPACK, CANCELED or FAILED is rewritten to FAILED, so a download
     * still IN_PROGRESS here is reported as failed.
     */
    protected void finish(Handler handler) {
        int msgWhat = (this.status == DownloadStatus.DONE) ? 7002 : 7003;
        switch (this.status) {
            case DONE:
                this.progress = BookDownloader.MAX_PROGRESS;
                DownloadNotifications.complete(context, key, type, storage, bid, xmlUrl, notification);
                break;
            case UNPACK:
                DownloadNotifications.remove(context, key);
                break;
            default:
                if (this.status != DownloadStatus.CANCELED && this.status != DownloadStatus.FAILED)
                    this.status = DownloadStatus.FAILED;
                DownloadNotifications.stopped(context, key, status, notification);

        }
        // Sent after the status is rewritten, with the key in arg1 and the final status in obj, so
        // the receiver sees FAILED and not a stale status.
        Message.obtain(handler, msgWhat, this.key, 0, this.status).sendToTarget();
    }

    /**
     * Converts bytes to tenths of a percent: 2 500 000 of 10 000 000 gives 250.0. Values above the
     * total are clamped to 1000, and an unknown total of 0 gives 0.
     */
    protected void setDownloadedSize(long size) {
        downloadedSize = size;

        if (totalSize > 0) {
            progress = (float) (size * BookDownloader.MAX_PROGRESS) / totalSize;
            progress = Math.min(progress, (float) BookDownloader.MAX_PROGRESS);
        } else {
            progress = 0;
        }
    }

    /**
     * Same conversion as setDownloadedSize, applied to the running total after the increment.
     */
    protected void addDownloadedBytes(long size) {
        downloadedSize += size;

        if (totalSize > 0) {
            progress = (float) (downloadedSize * BookDownloader.MAX_PROGRESS) / totalSize;
            progress = Math.min(progress, (float) BookDownloader.MAX_PROGRESS);
        } else {
            progress = 0;
        }
    }

    /**
     * Code 7001 carries the key in arg1 and the current status in obj.
     */
    protected void sendStatus(Handler handler) {
        Message.obtain(handler, 7001, this.key, 0, this.status).sendToTarget();
    }

    /**
     * High-performance mode keeps Wi-Fi active during the transfer. A failure is logged, which may
     * leave wifiLock null or not held, and releaseWifiLock handles both cases.
     */
    protected void acquireWifiLock(Context context) {
        WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            wifiLock = wifimanager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, WIFI_LOCK_TAG);
            wifiLock.acquire();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    protected void addNotification() {
        if (notification != null) {
            DownloadNotifications.add(context, key, notification);
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off. Unlike the Wi-Fi lock, errors
     * here are not caught.
     */
    protected void acquireWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        wakeLock.acquire();
    }

    /**
     * The zip sits at base/bid/ under the file name from xmlUrl and is unpacked into base/bid
     * itself.
     */
    protected boolean unpackDownloadedZip(int bookType) {
        String dirPath = AppConstants.getBaseDir(this.storage) + this.bid;
        String zipPath = dirPath + "/" + UrlUtils.getFilename(this.xmlUrl);
        TitleUnpacker unpacker = new TitleUnpacker(context, bid, zipPath, dirPath, bookType);
        return unpacker.unpack();
    }

    /**
     * Unpacks into a sibling folder named after the file without its extension: base/bid/part1.zip
     * goes to base/bid/part1.
     */
    protected boolean unpackFile(final String url, int bookType) {
        String dirPath = AppConstants.getBaseDir(this.storage) + this.bid;
        String zipPath = dirPath + "/" + UrlUtils.getFilename(url);
        String unzipPath = dirPath + "/" + ApiUrls.removeExtension(UrlUtils.getFilename(url));
        TitleUnpacker unpacker = new TitleUnpacker(context, bid, zipPath, unzipPath, bookType);
        return unpacker.unpack();
    }

    /**
     * actualTime is the start timestamp in milliseconds; a file started at t and finished at t+340
     * adds 340 ms.
     */
    protected void recordLatency(long actualTime, String url, int totalFiles) {
        if(stats != null) {
            long fileLatency = System.currentTimeMillis() - actualTime;
            stats.addLatency(fileLatency, url, totalFiles);

        }
    }

    /**
     * isComplete is taken from the status at the time of the call, so call this only once the
     * status is final.
     */
    protected void recordTotalTime(long actualTime) {
        if(stats != null) {
            stats.totalTime = System.currentTimeMillis() - actualTime;
            stats.isComplete = getStatus() == DownloadStatus.DONE;
        }
    }
}
