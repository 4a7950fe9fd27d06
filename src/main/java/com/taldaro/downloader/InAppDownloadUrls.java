/*
 * Builds the URL that requests a purchased title's download descriptor by appending the bid,
 * without encoding it, to a fixed base; the two request codes are constants for callers.
 */
package com.taldaro.downloader;

public class InAppDownloadUrls {
    public static final int REQ_DOWNLOAD = 100;
    public static final int REQ_DOWNLOAD_COMPLETED = 1000;
    public static final String SCHEME = "http";
    private static final String IN_APP_XML_URL_BASE = SCHEME + "://admin.publisher.example/app_proc/iap_content_download_url.php?bid=";

    public static String getInAppDownloadXml(final String bid) {
        return IN_APP_XML_URL_BASE + bid;
    }
}
