/*
 * Prepares an EPUB download whose queue is the cover URL followed by the content URL. onPreExecute
 * checks connectivity. doInBackground checks for an existing BID, sums the content lengths of both
 * URLs, derives the local cover path, then checks space and inserts the record. onPostExecute
 * reconciles an already-stored BID for the current user and passes the code and item to
 * sendMessage. Unlike the book task, storage, size and cover path are filled even when the BID is
 * already stored.
 */
package com.taldaro.downloader;

import android.content.Context;
import android.content.Intent;

import com.taldaro.device.NetworkUtils;
import com.taldaro.device.StorageUtils;
import com.taldaro.cache.UrlUtils;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.user.UserPrefs;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;

public class EpubDownloadTask extends BaseDownloadTask {
    private Book item;
    /**
     * Copied from the intent, then read by getDownloadList, fetchTotalSize and getCoverPath.
     */
    private String bid, url, coverUrl;
    private int resultCode = 0;

    public EpubDownloadTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        resultCode = NetworkUtils.isConnected(getContext()) ? MSG_DOWNLOAD_READY : MSG_NETWORK_REQUIRED;
    }

    @Override
    public void setExtraData(Intent intent) {
        if (intent != null) {
            bid = intent.getStringExtra("bid");
            url = intent.getStringExtra("url");
            coverUrl = intent.getStringExtra("cover_img");

            item = new Book();
            item.TYPE = 1;
            item.BID = bid;
            // The KEY is the BID's String hashCode, the same derivation the book task uses.
            item.KEY = bid.hashCode();
            item.XML_URL = url;
            item.TITLE = intent.getStringExtra("title");
            item.AUTHOR = intent.getStringExtra("author");
            item.ISBN = intent.getStringExtra("isbn");
            item.STATUS = DownloadStatus.REQUEST.get();
            item.EXPIRED = intent.getStringExtra("expired");
            item.UPDATED = intent.getStringExtra("updated");
            item.ACCESS_CODE = intent.getStringExtra("access_code");
            item.isFromCodeGenerator = intent.getBooleanExtra("from_code_generator", false);
            item.DOWNLOADED_SIZE = 0;
            // Must follow the assignments of url and coverUrl above, since getDownloadList reads
            // those fields.
            item.DOWNLOAD_LIST = getDownloadList();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (resultCode == MSG_DOWNLOAD_READY) {
            // A stored DONE record becomes MSG_DOWNLOAD_DONE and any other stored status becomes
            // MSG_DOWNLOAD_SUSPENDED. Both skip the space check below.
            if (DownloadStore.getInstance(getContext()).isDownloaded(bid)) {
                if (DownloadStore.getInstance(getContext()).getStatus(bid) == DownloadStatus.DONE) {
                    resultCode = MSG_DOWNLOAD_DONE; // already downloaded
                } else {
                    resultCode = MSG_DOWNLOAD_SUSPENDED; // duplicated
                }

            }

            item.STORAGE = getStorageType();
            item.TOTAL_SIZE = fetchTotalSize();
            item.BOOK_COVER = getCoverPath();

            if (resultCode == MSG_DOWNLOAD_READY) {
                resultCode = hasEnoughSpace(item.STORAGE, item.TOTAL_SIZE) ? MSG_DOWNLOAD_READY : MSG_NOT_ENOUGH_SPACE;

                // A null bid blocks the insert even when there is enough space.
                if (resultCode == MSG_DOWNLOAD_READY && bid != null) {
                    DownloadStore.getInstance(getContext()).insert(item);
                }
            }
        }

        return null;
    }

    /**
     * The content length plus the cover length. An IOException returns whatever had been summed:
     * if opening the cover connection fails, the result is 0, because that happens before the
     * content request. If only the cover connect fails, the result is the content length alone.
     */
    private long fetchTotalSize() {
        long contentSize = 0;
        try {
            HttpURLConnection contentUrl = (HttpURLConnection) new URL(url).openConnection();
            HttpURLConnection coverUrl = (HttpURLConnection) new URL(this.coverUrl).openConnection();

            contentUrl.setConnectTimeout(120000);
            contentUrl.setReadTimeout(120000);
            contentUrl.connect();
            contentSize = contentUrl.getContentLength();
            contentUrl.disconnect();

            coverUrl.setConnectTimeout(120000);
            coverUrl.setReadTimeout(120000);
            coverUrl.connect();
            contentSize += coverUrl.getContentLength();
            coverUrl.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contentSize;
    }

    private String getCoverPath() {
        // The storage directory is joined directly with "epub", the BID and the cover's file name:
        // for BID b1 and a cover ending in c.jpg, the result is the directory followed by
        // epub/b1/c.jpg.
        return getStorageDirectory() + "epub" + File.separator + bid + File.separator + UrlUtils.getFilename(this.coverUrl);
    }

    public Queue<String> getDownloadList() {
        Queue<String> queue = new LinkedList<>();
        queue.add(coverUrl);
        queue.add(url);
        return queue;
    }

    private String getStorageDirectory() {
        // Storage type 1 selects the external app directory, and any other value selects the
        // internal one.
        return getStorageType() == 1 ?
                StorageUtils.getExternalAppDirectory(getContext()) :
                StorageUtils.getInternalAppDirectory(getContext());
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        switch (resultCode) {
            case MSG_DOWNLOAD_DONE: // already downloaded
                // Unlike the book task, this keeps its own XML_URL and STORAGE instead of copying
                // them from the other record. Only the completion fields are set.
                if (!DownloadStore.getInstance(getContext()).isDownloaded(UserPrefs.get(getContext()), item.BID)) {
                    item.DOWNLOAD_LIST = null;
                    item.DOWNLOADED_SIZE = item.TOTAL_SIZE;
                    item.STATUS = DownloadStatus.DONE.get();
                    DownloadStore.getInstance(getContext()).insert(item);
                } else {
                    resultCode = MSG_ALREADY_IN_SHELF;
                }
                break;
            case MSG_DOWNLOAD_SUSPENDED: // duplicated
                if (!DownloadStore.getInstance(getContext()).isDownloaded(UserPrefs.get(getContext()), item.BID)) {
                    // Copies the other record's remaining queue and byte count and resets status
                    // to REQUEST, so the download continues from the stored progress.
                    Book tmp = DownloadStore.getInstance(getContext()).getOther(item.BID);
                    item.DOWNLOAD_LIST = tmp.DOWNLOAD_LIST;
                    item.DOWNLOADED_SIZE = tmp.DOWNLOADED_SIZE;
                    item.STATUS = DownloadStatus.REQUEST.get();
                    DownloadStore.getInstance(getContext()).insert(item);
                } else {
                    resultCode = MSG_ALREADY_IN_SHELF;
                }
                break;
        }

        sendMessage(resultCode, item);
    }
}
