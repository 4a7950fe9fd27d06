/*
 * Prepares one book download by building a Book from Intent extras, working out what to fetch and
 * recording the request in DownloadStore. setExtraData fills item, and the later phases read it.
 * onPreExecute sets resultCode from connectivity. doInBackground then takes one of two paths: a
 * zip URL is fetched as a single entry, and any other URL is read as an XML descriptor whose
 * pages, thumbnails and resources become the download queue. It then checks for an existing record
 * and free space. onPostExecute reconciles an already-stored BID for the current user and hands
 * the final code and item to sendMessage.
 */
package com.taldaro.downloader;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taldaro.device.NetworkUtils;
import com.taldaro.cache.XmlParser;
import com.taldaro.db.Book;
import com.taldaro.db.DownloadStore;
import com.taldaro.user.UserPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import lib.xmlparser.LObject;

public class BookDownloadTask extends BaseDownloadTask {
    /**
     * The Book being prepared: setExtraData creates it, doInBackground completes it, and the same
     * object is inserted into DownloadStore and passed to sendMessage.
     */
    protected Book item;
    protected String xmlUrl;

    /**
     * Shared across the three phases; every step in doInBackground proceeds only while it still
     * equals MSG_DOWNLOAD_READY, so the first failure code set is the one reported.
     */
    protected int resultCode = 0;

    public BookDownloadTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        resultCode = NetworkUtils.isConnected(getContext()) ? MSG_DOWNLOAD_READY : MSG_NETWORK_REQUIRED;
    }

    @Override
    public void setExtraData(Intent intent) {
        // Delegates with type 0, which is stored as the Book's TYPE.
        setExtraData(intent, 0);
    }

    /**
     * A null intent leaves item untouched. Every request starts at REQUEST status with
     * DOWNLOADED_SIZE 0.
     */
    public void setExtraData(Intent intent, int type) {
        if (intent != null) {
            item = new Book();
            item.TYPE = type;
            item.STATUS = DownloadStatus.REQUEST.get();
            item.TITLE = intent.getStringExtra("title");
            item.AUTHOR = intent.getStringExtra("author");
            item.ISBN = intent.getStringExtra("isbn");
            item.XML_URL = intent.getStringExtra("url");
            item.EXPIRED = intent.getStringExtra("expired");
            item.UPDATED = intent.getStringExtra("updated");
            item.ACCESS_CODE = intent.getStringExtra("access_code");
            item.isFromCodeGenerator = intent.getBooleanExtra("from_code_generator", false);

            // KEY is the String hashCode of the BID and is the key DownloadManager uses in its
            // SparseArray. Without a bid extra, KEY is not set here and is filled later by
            // populateItem from the descriptor.
            if (intent.getStringExtra("bid") != null) {
                item.BID = intent.getStringExtra("bid");
                item.KEY = item.BID.hashCode();
            }

            if (intent.getStringExtra("cover_img") != null) {
                item.BOOK_COVER = intent.getStringExtra("cover_img");
            }

            item.DOWNLOADED_SIZE = 0;
            // This flag picks the path in doInBackground: a zip is downloaded as one file, while
            // any other URL is parsed as an XML descriptor.
            item.isZipFile = Book.isZipFile(item.XML_URL);
            xmlUrl = item.XML_URL;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (resultCode == MSG_DOWNLOAD_READY) {
            try {
                LObject xml;
                // Zip path: the queue holds only the zip URL itself, and TOTAL_SIZE is the content
                // length the server reports for it.
                if (item.isZipFile) {
                    item.DOWNLOAD_LIST = getDownloadList(item.XML_URL);
                    item.STORAGE = getStorageType();
                    item.TOTAL_SIZE = fetchContentLength(item.XML_URL);
                } else {
                    // Descriptor path: a null parse result, an error child, or a missing
                    // spindlebook child each end in MSG_FAILED_TO_AUTHORIZE, so populateItem runs
                    // only on a well-formed reply.
                    xml = (new XmlParser()).parseFromWeb(resolveUrl(xmlUrl));
                    if (xml != null) {
                        if (xml.getChildObject("error") != null || xml.getChildObject("spindlebook") == null) {
                            resultCode = MSG_FAILED_TO_AUTHORIZE;
                        } else {
                            xml = xml.getChildObject("spindlebook");
                            populateItem(xml, xml.getValue("bid"));
                        }
                    } else {
                        resultCode = MSG_FAILED_TO_AUTHORIZE;
                    }
                }

                // Checked once BID is known. TOTAL_SIZE and the download list are already
                // fetched, and case 110 in onPostExecute copies TOTAL_SIZE into
                // DOWNLOADED_SIZE.
                if (resultCode == MSG_DOWNLOAD_READY && DownloadStore.getInstance(getContext()).isDownloaded(item.BID)) {
                    // DONE means the stored copy is complete. Any other stored status is treated
                    // as a second request for a book already queued or partly fetched.
                    if (DownloadStore.getInstance(getContext()).getStatus(item.BID) == DownloadStatus.DONE) {
                        resultCode = MSG_DOWNLOAD_DONE; // already downloaded
                    } else {
                        resultCode = MSG_DOWNLOAD_SUSPENDED; // duplicated
                    }
                }

                if (resultCode == MSG_DOWNLOAD_READY) {
                    // Only a fresh request reaches the space check. insert runs only when both
                    // checks pass, so a store record is written here only for a new, fitting
                    // download.
                    resultCode = hasEnoughSpace(item.STORAGE, item.TOTAL_SIZE) ? MSG_DOWNLOAD_READY : MSG_NOT_ENOUGH_SPACE;
                    if (resultCode == MSG_DOWNLOAD_READY) {
                        DownloadStore.getInstance(getContext()).insert(item);
                    }
                }
            } catch (Exception e) {
                // Any exception is reported as an authorization failure, including a failed fetch
                // or a NumberFormatException from parsing totalPage or size.
                resultCode = MSG_FAILED_TO_AUTHORIZE;
            }
        }

        return null;
    }

    /**
     * A single-element queue, used for zip books whose whole content is the one archive URL.
     */
    public Queue<String> getDownloadList(String xmlUrl) {
        Queue<String> queue = new LinkedList<>();
        queue.add(xmlUrl);
        return queue;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Both cases handle a BID already in the store. If the two-argument isDownloaded check
        // with UserPrefs.get is false, getOther supplies the stored record's details and a new
        // record is inserted. Otherwise the code becomes MSG_ALREADY_IN_SHELF.
        switch (resultCode) {
            case MSG_DOWNLOAD_DONE: // already downloaded
                if (!DownloadStore.getInstance(getContext()).isDownloaded(UserPrefs.get(getContext()), item.BID)) {
                    Book tmp = DownloadStore.getInstance(getContext()).getOther(item.BID);
                    // Points at the stored copy's URL and storage. A null list with
                    // DOWNLOADED_SIZE equal to TOTAL_SIZE and DONE status marks the new record as
                    // complete.
                    item.XML_URL = tmp.XML_URL;
                    item.STORAGE = tmp.STORAGE;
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
                    Book tmp = DownloadStore.getInstance(getContext()).getOther(item.BID);
                    // The stored queue and byte count are copied, and status goes back to REQUEST,
                    // so the new record continues from the other record's progress rather than
                    // from zero.
                    item.XML_URL = tmp.XML_URL;
                    item.STORAGE = tmp.STORAGE;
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

    /**
     * Queue order is content.xml, then search.xml, then a thumbnail and an image for each page,
     * then the resource items. Example with totalPage 2: host/info/content.xml,
     * host/info/search.xml, host/thumbnail/t_0001.png, host/img/0001.jpg,
     * host/thumbnail/t_0002.png, host/img/0002.jpg.
     */
    protected Queue<String> buildDownloadList(LObject xml) {
        Queue<String> queue = new LinkedList<>();

        if (xml != null) {
            // get pageNum, host
            int pageNum = Integer.parseInt(xml.getValue("totalPage"));
            String host = xml.getValue("host");
            // A non-empty cdn value replaces host for every URL in the queue.
            if (!TextUtils.isEmpty(xml.getValue("cdn"))) {
                host = xml.getValue("cdn");
            }

            // add contentUrl
            queue.add(host + "/info/content.xml");
            queue.add(host + "/info/search.xml");

            // add thumbnail url and book image url
            for (int cnt = 1; cnt <= pageNum; cnt++) {
                // Zero-pads to four digits, so page 7 becomes 0007. Locale.ENGLISH keeps the
                // digits ASCII whatever the device locale.
                String pageNo = String.format(Locale.ENGLISH, "%04d", cnt);
                queue.add(host + "/thumbnail/t_" + pageNo + ".png");
                queue.add(host + "/img/" + pageNo + ".jpg");
            }

            // get resourceItems
            ArrayList<LObject> tempList = xml.getChildObject("resource").getChildArray("item");

            if (tempList != null && tempList.size() > 0) {
                for (LObject e : tempList) {
                    // Each item's value is appended directly to host with no separator added.
                    queue.add(host + e.value);
                }
            }
        }

        return queue;
    }

    /**
     * Descriptor values override the title and author taken from the intent. TOTAL_SIZE is parsed
     * as a long, and any parse error propagates to the catch in doInBackground.
     */
    protected void populateItem(LObject xml, String bid) {
        if (xml != null) {
            item.BID = bid;
            item.KEY = bid.hashCode();
            item.TITLE = xml.getValue("title");
            item.AUTHOR = xml.getValue("author");
            item.TOTAL_SIZE = Long.parseLong(xml.getValue("size"));
            item.STORAGE = getStorageType();
            item.DOWNLOAD_LIST = buildDownloadList(xml);
            item.DOWNLOADED_SIZE = 0;
        }
    }
}
