/*
 * Enumerates download states with fixed integer codes, which are stored as Book.STATUS and mapped
 * back to constants through a SparseArray filled in a static block. Also provides UI text: button
 * labels read from string resources, and fixed English status strings.
 */
package com.taldaro.downloader;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.SparseArray;


public enum DownloadStatus {
    UNDEFINED(0),
    REQUEST(1),
    PENDING(2),
    IN_PROGRESS(3),
    DONE(4),
    FAILED(5),
    CANCELED(6),
    CANDIDATE(7),
    IN_PRODUCTION(8),
    UNPACKING(9),
    UNPACK(10),
    EXPIRED(11),
    UNPURCHASED(12);

    private int code;

    /**
     * Filled once when the enum class initializes. Looking up a code with no constant returns
     * null.
     */
    static final SparseArray<DownloadStatus> statusByCode = new SparseArray<>();

    static {
        for (DownloadStatus status : values()) {
            statusByCode.put(status.get(), status);
        }
    }

    DownloadStatus(int code) {
        this.code = code;
    }

    public boolean equal(DownloadStatus status) {
        // get(code) maps this constant's own code back to itself, so this compares the argument
        // with this constant.
        return get(code) == status;
    }

    public boolean equal(int code) {
        return this.code == code;
    }

    public static DownloadStatus get(long code) {
        // The long is cast to int before the lookup, so 4L gives DONE. A value outside the int
        // range wraps before the lookup.
        return statusByCode != null ? statusByCode.get((int) code) : null;
    }

    public static DownloadStatus get(int status) {
        return statusByCode != null ? statusByCode.get(status) : null;
    }

    /**
     * Checks in this order: downloading, free, purchased, then the price string, and finally the
     * generic download label when priceString is null. The downloading case uses the
     * btn_download_downloaded label.
     */
    public static String getButtonText(Context c, boolean isDownloading, boolean isFree, boolean isPurchased, String priceString) {
        if (isDownloading) {
            return c.getString(R.string.btn_download_downloaded);
        }
        if (isFree) {
            return c.getString(R.string.btn_download_free);
        }
        if (isPurchased) {
            return c.getString(R.string.btn_download_purchased);
        }
        return priceString == null ? c.getString(R.string.btn_download_download) : priceString;
    }

    public static String getButtonText(Context context, boolean isDownloaded) {
        if (isDownloaded) {
            return context.getString(R.string.btn_download_downloaded);
        } else {
            return context.getString(R.string.btn_download);
        }
    }

    /**
     * Same order as the five-argument form without the downloading check.
     */
    public static String getButtonText(Context c, boolean isFree, boolean isPurchased, String priceString) {
        if (isFree) {
            return c.getString(R.string.btn_download_free);
        }
        if (isPurchased) {
            return c.getString(R.string.btn_download_purchased);
        }

        return priceString == null ? c.getString(R.string.btn_download_download) : priceString;
    }

    public int get() {
        return code;
    }

    /**
     * Codes 1 to 7 and 9 have text. UNDEFINED, IN_PRODUCTION, UNPACK, EXPIRED and UNPURCHASED
     * return null.
     */
    public String getMessage() {
        String message = null;
        switch (code) {
            case 1:
                message = "Status: Requested";
                break;
            case 2:
                message = "Download : Waiting";
                break;
            case 3:
                message = "Downloading";
                break;
            case 4:
                message = "Download : Complete";
                break;
            case 5:
                message = "Download : Failed";
                break;
            case 6:
                message = "Download : Stopped";
                break;
            case 7:
                message = "Download";
                break;
            case 9:
                message = "Unpacking";
                break;
        }
        return message;
    }

    /**
     * Shorter labels with the same null cases as getMessage. REQUEST and CANDIDATE both show
     * "Download".
     */
    public String getStatus() {
        String status = null;
        switch (code) {
            case 1:
                status = "Download";
                break;
            case 2:
                status = "Waiting";
                break;
            case 3:
                status = "Downloading";
                break;
            case 4:
                status = "Complete";
                break;
            case 5:
                status = "Failed";
                break;
            case 6:
                status = "Stopped";
                break;
            case 7:
                status = "Download";
                break;
            case 9:
                status = "Unpacking";
                break;
        }
        return status;
    }
}
