/*
 * Static helpers that read fields from the "msg" object of a server reply. Each one parses the
 * whole response text again and catches JSONException, returning an empty list, null or a default
 * PartnerInfo instead of throwing. Download URLs pass through CypherHelper.decode before they are
 * returned.
 */
package com.taldaro.activation;

import com.taldaro.container.model.BookInfo;
import com.taldaro.container.model.PartnerInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    private static final String EXPIRED_DATE_KEY = "expired_date";
    private static final String DOWNLOAD_URL_KEY = "download_url";
    private static final String DOWNLOAD_ZIP_URL_KEY = "download_zip_url";
    public static final String CONTENT_LIST = "content_list";
    public static final String PARTNER = "partner";

    /**
     * Items of type 1 are kept only when explicitReturn is true; for types 0, 1 and 2, false gives
     * two books and true gives three. A JSON error partway through keeps the items already added.
     */
    public static ArrayList<BookInfo> parseContentList(String response, boolean explicitReturn) {
        ArrayList<BookInfo> bookList = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray jArr = jObj.getJSONObject("msg").getJSONArray(CONTENT_LIST);
            if (jArr != null && jArr.length() > 0) {
                int len = jArr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = jArr.getJSONObject(i);
                    if (obj != null) {
                        BookInfo item = new BookInfo(obj);
                        if (explicitReturn || item.type != 1) {
                            bookList.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bookList;
    }

    /**
     * Returns null when msg or download_url is missing, so ActivationApi falls back to
     * handleResponse.
     */
    public static String parseDownloadXml(String response) {
        String downloadUrl = null;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject msgObj = jObj.getJSONObject("msg");
            downloadUrl = CypherHelper
                    .decode(msgObj.getString(DOWNLOAD_URL_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    public static String parseDownloadZipUrl(String response) {
        String downloadUrl = null;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject msgObj = jObj.getJSONObject("msg");
            downloadUrl = msgObj.getString(DOWNLOAD_URL_KEY);
            // download_zip_url overrides download_url when present, but download_url must still
            // exist: without it getString throws and null is returned.
            if (msgObj.has(DOWNLOAD_ZIP_URL_KEY)) {
                downloadUrl = msgObj.getString(DOWNLOAD_ZIP_URL_KEY);
            }
            downloadUrl = CypherHelper.decode(downloadUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    /**
     * Returns expired_date exactly as the server sends it, or null when it is missing.
     */
    public static String parseExpired(String response) {
        String expired = null;
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject msgObj = jObj.getJSONObject("msg");
            expired = msgObj.getString(EXPIRED_DATE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return expired;
    }

    /**
     * A missing or JSON-null partner gives an empty PartnerInfo from the no-argument constructor,
     * so the result is never null.
     */
    public static PartnerInfo parsePartner(String response) {
        PartnerInfo partner = new PartnerInfo();
        try {
            JSONObject jObj = new JSONObject(response);
            JSONObject msgObj = jObj.getJSONObject("msg");

            if (msgObj.has(PARTNER) && !msgObj.isNull(PARTNER)) {
                JSONObject partnerJsonObj = msgObj.getJSONObject(PARTNER);
                if (partnerJsonObj != null) {
                    partner = new PartnerInfo(partnerJsonObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return partner;
    }

}
