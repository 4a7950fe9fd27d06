/*
 * Recognises links into the site named by the URL constants and opens the matching screen. parse
 * compares the URI text with fixed prefixes to choose a link type. It pairs that type with the id
 * text that UrlUtils.getFilename takes from the URL. handle opens mingle posts directly by id.
 * Watch and curation links first fetch details through UserApi, and they navigate only when a
 * non-empty response arrives.
 */
package com.taldaro.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.taldaro.api.ApiRequests;
import com.taldaro.api.ApiUrls;
import com.taldaro.api.UserApi;
import com.taldaro.api.VideoParser;
import com.taldaro.cache.UrlUtils;

public class DeepLinkHandler {

    private static final String MINGLE_URL = "https://www.travel-videos.example/#mingle";
    private static final String MINGLE_M_URL = "https://www.travel-videos.example/#m/mingle";

    private static final String WATCH_URL = "https://www.travel-videos.example/#watch";
    private static final String WATCH_M_URL = "https://www.travel-videos.example/#m/watch";
    private static final String VIDEO_M_URL = "https://www.travel-videos.example/#m/video";

    private static final String CURATION_URL = "https://www.travel-videos.example/#watch/curation";
    private static final String CURATION_M_URL = "https://www.travel-videos.example/#m/curation";

    /**
     * These values are stored in DeepLinkData.type, and handle switches on them.
     */
    public static final int LINK_MINGLE = 100;
    public static final int LINK_WATCH = 101;
    public static final int LINK_CURATION = 102;

    public static void handle(final Context context, DeepLinkData data) {
        if (data != null) {
            switch (data.type) {
                case LINK_WATCH:
                    // The request is asynchronous, so navigation happens later in onSuccess;
                    // onError opens nothing.
                    UserApi.request(context, ApiUrls.Endpoints.VideoEndpoints.detail(data.id),
                            new ApiRequests.ResponseCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    // An empty body is skipped before parsing, so no screen opens
                                    // for it.
                                    if (!TextUtils.isEmpty(response)) {
                                        Navigator.watchDetail(context, VideoParser.parseVideoDetail(response));
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                }
                            });
                    break;
                case LINK_MINGLE:
                    Navigator.mingleDetail(context, data.id);
                    break;
                case LINK_CURATION:
                    UserApi.request(context, ApiUrls.Endpoints.VideoEndpoints.curationDetail(data.id),
                            new ApiRequests.ResponseCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    if (!TextUtils.isEmpty(response)) {
                                        Navigator.curation(context, VideoParser.parseCuration(response));
                                    }
                                }

                                @Override
                                public void onError(int code, String message) {
                                }
                            });
                    break;
            }
        }
    }

    public static DeepLinkData parse(Uri data) {
        if (data != null) {
            String url = data.toString();
            // Curation must be tested before watch. "#watch/curation" starts with "#watch", so
            // otherwise a curation link would be read as a watch link.
            if (url.startsWith(MINGLE_URL) || url.startsWith(MINGLE_M_URL)) {
                return new DeepLinkData(LINK_MINGLE, UrlUtils.getFilename(url));
            }
            else if (url.startsWith(CURATION_URL) || url.startsWith(CURATION_M_URL)) {
                return new DeepLinkData(LINK_CURATION, UrlUtils.getFilename(url));
            }
            else if (url.startsWith(WATCH_URL) || url.startsWith(WATCH_M_URL) || url.startsWith(VIDEO_M_URL)) {
                return new DeepLinkData(LINK_WATCH, UrlUtils.getFilename(url));
            }
        }
        // Returns null for a null URI or an unmatched URL, and handle ignores null.
        return null;
    }

    /**
     * Data for deep-links.
     * int type = LINK_MINGLE, LINK_WATCH or LINK_CURATION
     * int id = post, video or curation id
     */
    public static class DeepLinkData {
        public int type;
        public int id;

        /**
         * type is assigned before parsing, so it survives a bad id. A null or non-numeric id only
         * prints the exception and leaves id at 0, which handle still dispatches.
         */
        public DeepLinkData(int type, String id) {
            try {
                this.type = type;
                this.id = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

}
