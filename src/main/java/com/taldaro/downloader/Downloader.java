/*
 * Downloads a book on a background thread by working through its queue one URL at a time. Each
 * file resumes from the offset DrmStream.prepare returns, sent as an HTTP Range request. The head
 * URL is removed only after its file completes, and reportProgress saves the remaining queue and
 * byte count to DownloadStore. A failed URL is retried after one-second pauses until retryCount
 * exceeds MAX_RETRIES, and the status then becomes FAILED or CANCELED. The loop ends when the
 * queue empties (DONE) or isDownloading turns false. Zip books are then unpacked, and the locks
 * and notification taken in start are released after finish.
 */
package com.taldaro.downloader;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.os.Handler;

import com.taldaro.AppConstants;
import com.taldaro.util.CookieStore;
import com.taldaro.util.MediaUtils;
import com.taldaro.cache.FileHelper;
import com.taldaro.cache.StreamUtils;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.download.GameAssets;
import com.taldaro.util.crypto.DrmStream;
import com.taldaro.util.crypto.VideoDrm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Queue;

import org.apache.commons.io.IOUtils;

public class Downloader extends BookDownloader {
    private Context appContext;
    /**
     * The constructor assigns item.DOWNLOAD_LIST by reference, so removals here also change the
     * Book's list, and reportProgress stores the shrinking queue.
     */
    private Queue<String> downloadQueue;
    /**
     * Counts consecutive failures of the current head URL. start and advanceQueue reset it to 0.
     */
    private int retryCount = 0;
    private static final int MAX_RETRIES = 5;

    private static final int HTTP_OK = 200;
    private static final int HTTP_PARTIAL_CONTENT = 206;
    private static final int HTTP_RANGE_NOT_SATISFIABLE = 416;


    public Downloader(Context context, Book item) {
        super(context, item);
        this.appContext = context;
        this.downloadQueue = item.DOWNLOAD_LIST;
        this.retryCount = 0;
        this.addDownloadedBytes(0);
    }

    public void start(final Handler handler) {
        retryCount = 0;

        // A repeated call returns early while progress updates are running, so a second worker
        // thread is not started.
        if (isProgressRunning()) {
            return;
        }
        setStatus(DownloadStatus.IN_PROGRESS);
        startProgressUpdates();
        addNotification();
        acquireWakeLock(appContext);
        acquireWifiLock(appContext);

        new Thread() {
            @Override
            public void run() {
                final long totalStartTime;
                final boolean needVideoDRM;
                int drmDataSize;

                totalStartTime = System.currentTimeMillis();
                needVideoDRM = appContext.getResources().getBoolean(R.bool.video_drm_enable);

                this.setPriority(Thread.MIN_PRIORITY);

                // With a null or empty queue, a zip book is marked DONE at once and goes straight
                // to unpacking. A non-zip book keeps its status and skips the loop.
                if ((downloadQueue == null || (downloadQueue != null && downloadQueue.size() == 0))) {
                    if (isZipFile()) {
                        setStatus(DownloadStatus.DONE);
                    }
                }

                while (downloadQueue != null && downloadQueue.size() > 0) {
                    if (isDownloading()) {
                        // element() reads the head without removing it, so a failed URL is
                        // attempted again on the next pass.
                        String url = downloadQueue.element();

                        // Zip files are written under the storage base directory. Other files go
                        // into the per-book directory derived from storage, BID and XML URL.
                        String baseDir = isZipFile() ? AppConstants.getBaseDir(getStorage()) : AppConstants.getBookDir(getStorage(), getBID(), getXmlUrl());
                        String relativeDir = getDirectory(url);
                        String filename = getLocalFileName(url);

                        // The canonical target must lie under baseDir, so a URL whose directory or
                        // name resolves outside it, such as through ".." segments, fails the whole
                        // download instead of writing elsewhere.
                        if (!isInsideDirectory(baseDir, baseDir + relativeDir + filename)) {
                            finishWithError();
                            break;
                        }

                        FileHelper.createNoMediaDirectory(baseDir);
                        FileHelper.createDirectory(baseDir + relativeDir);

                        try {
                            String file = relativeDir + filename;
                            RandomAccessFile outputFile = new RandomAccessFile(baseDir + file, "rw");
                            // returns the byte offset the download resumes from
                            try {
                                // The returned offset is used both as the Range start and as the
                                // target length checked after a 416 response.
                                drmDataSize = DrmStream.prepare(outputFile, (int) outputFile.length(), DrmStream.needDRM(relativeDir));
                            } catch (IOException prepareError) {
                                IOUtils.closeQuietly(outputFile);
                                throw prepareError;
                            }
                            // downloadChunk closes outputFile in its finally block, so the file is
                            // not used after this call.
                            boolean isDownloaded = downloadChunk(url, outputFile, drmDataSize);

                            if (isDownloaded && needVideoDRM && MediaUtils.isVideoFile(url))
                                VideoDrm.encrypt(appContext, baseDir + file);

                            handleChunkResult(isDownloaded);

                            // Zip files inside the queue other than the book's own URL are
                            // unpacked right after they download.
                            if (isDownloaded && url.endsWith(".zip") && !url.equals(getXmlUrl()))
                                unpackFile(url, 5);

                            if (url.startsWith("game://")) GameAssets.installGameAsset(appContext, url, baseDir + file);

                            reportProgress();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            handleChunkResult(false);
                            continue;
                        }
                    } else {
                        break;
                    }
                }

                stopProgressUpdates();

                // DONE is set only when advanceQueue empties the queue or a zip book starts with
                // an empty one. A zip is then unpacked, with UNPACKING sent to the handler first.
                if (DownloadStatus.DONE == getStatus()) {
                    if (isZipFile()) {
                        setStatus(DownloadStatus.UNPACKING);
                        sendStatus(handler);
                        notifyStatusChanged();

                        notifyUnpacking();
                        if (unpackDownloadedZip(getType())) {
                            setStatus(DownloadStatus.DONE);
                        } else {
                            setStatus(DownloadStatus.FAILED);
                        }
                    }
                }
                // Runs for every outcome (done, failed, canceled or stopped), so the final
                // progress is stored and finish is called before the locks are released.
                reportProgress();
                finish(handler);

                releaseWakeLock();
                releaseWifiLock();
                recordTotalTime(totalStartTime);
            }
        }.start();
    }

    /**
     * Returns true in three cases: the stream reads to its end, the server reports zero remaining
     * length, or a 416 reply comes back for a file already at full length. A cancel in mid-stream
     * or any IOException returns false.
     */
    private boolean downloadChunk(String url, RandomAccessFile outputFile, int drmDataBlockSize) {
        long latencyStartTime = System.currentTimeMillis();

        InputStream in = null;
        HttpURLConnection httpConn;
        boolean finished = false;
        try {
            URL urlx = new URL(getDownloadUrl(url));
            httpConn = (HttpURLConnection) urlx.openConnection();
            if (CookieStore.hasCookie(appContext))
                httpConn.setRequestProperty("Cookie", CookieStore.getCookie(appContext));

            // An open-ended range from the resume offset; an offset of 10000 sends "bytes=10000-".
            // Requesting the identity encoding keeps the server's byte counts equal to the bytes
            // written to disk.
            httpConn.setRequestProperty("Range", "bytes=" + drmDataBlockSize + "-");
            httpConn.setRequestProperty("Accept-Encoding", "identity");
            httpConn.setConnectTimeout(120000);
            httpConn.setReadTimeout(120000);
            httpConn.connect();
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HTTP_OK || responseCode == HTTP_PARTIAL_CONTENT) {
                if (httpConn.getContentLength() == 0) { // nothing left to fetch; treated as complete
                    return true;
                }
                in = new BufferedInputStream(httpConn.getInputStream());
                recordLatency(latencyStartTime, url, drmDataBlockSize);

                byte[] buffer = new byte[16 * 1024];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    outputFile.write(buffer, 0, bytesRead);
                    addDownloadedBytes(bytesRead);

                    if (isCanceled()) {
                        break;
                    }
                }
                // bytesRead is -1 only when the stream ended. A break on cancel leaves it
                // positive, so the chunk is not counted as finished.
                if (bytesRead == -1) {
                    finished = true;
                }
            } else if (responseCode == HTTP_RANGE_NOT_SATISFIABLE) {
                // 416 means the requested offset is at or past the end. The file counts as
                // complete only if the full content length is no greater than the offset.
                finished = checkContentLength(url, drmDataBlockSize);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            StreamUtils.closeAsync(in, true);
            IOUtils.closeQuietly(outputFile);
        }
        return finished;
    }

    /**
     * Drops the finished head URL, refreshes status listeners when that URL was a cover file, and
     * sets DONE once nothing remains.
     */
    private void advanceQueue() {
        if (downloadQueue.size() > 0) {
            String url = downloadQueue.remove();
            if (isCoverFile(url)) {
                notifyStatusChanged();
            }
        }

        if (downloadQueue.size() == 0) {
            setStatus(DownloadStatus.DONE);
        }

        retryCount = 0;
    }

    private void finishWithError() {
        DownloadStatus newStatus = isCanceled() ? DownloadStatus.CANCELED : DownloadStatus.FAILED;
        setStatus(newStatus);
    }

    /**
     * The appended separator stops a sibling from matching: with base /data/book,
     * /data/bookX/a.jpg fails while /data/book/a.jpg passes. The base path itself also fails. An
     * IOException during canonicalization is treated as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A cancel ends the download at once without counting an attempt. Otherwise retryCount goes 1
     * to 5 with a one-second sleep each time, and the sixth consecutive failure (6 > 5) calls
     * finishWithError.
     */
    private void handleChunkResult(boolean success) {
        if (success) {
            advanceQueue();
        } else if (isCanceled() || ++retryCount > MAX_RETRIES) {
            finishWithError();
        } else {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Persists the remaining queue and downloaded byte count under the BID, so the stored record
     * shows what is still left to fetch.
     */
    private void reportProgress() {
        String bid = getBID();
        long downloadedSize = getDownloadedSize();
        DownloadStore.getInstance(appContext).updateProgress(bid, downloadQueue, downloadedSize);
    }

    /**
     * Asks for the full content length of the raw url, not the getDownloadUrl form used by
     * downloadChunk. Returns false on any IOException.
     */
    private boolean checkContentLength(String url, int drmDataBlockSize) {
        try {
            URL urlx = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlx.openConnection();
            connection.setConnectTimeout(120000);
            connection.setReadTimeout(120000);
            connection.connect();
            int contentLength = connection.getContentLength();
            connection.disconnect();
            return contentLength <= drmDataBlockSize;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
