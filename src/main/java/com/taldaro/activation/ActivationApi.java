/*
 * Sends activation, content-list, status and download requests to a content server and turns each
 * reply into a success or error callback on a ResultListener. Code-based calls send one encrypted
 * field that CypherHelper builds from the device code and the access code. Status and download
 * calls send bid and device code as plain fields, adding the upper-cased access code and switching
 * endpoint when a code is given. The device code is the stored user value in login mode, or the
 * Android ID otherwise. Endpoint URLs are static, so they are shared by every instance.
 */
package com.taldaro.activation;


import com.taldaro.travalloon.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.taldaro.user.UserPrefs;
import com.taldaro.wrapper.VolleyRequests;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationApi {
    /**
     * Result codes passed to ResultListener.onError and mapped by handleError; server result
     * values are compared against these directly, while ERR_REQUEST_TIMEOUT and ERR_INVALID_PARAM
     * are also produced locally.
     */
    public static final int ERR_DB = 100;
    public static final int ERR_REQUEST_TIMEOUT = 408;
    /**
     * Only this result value is treated as success by handleResponse.
     */
    private static final int SUCCESS_CODE = 0;
    public static final int ERR_INVALID_CODE = 200;
    public static final int ERR_CANCELED_CODE = 300;
    public static final int ERR_CODE_NOT_ACTIVATED = 500;
    public static final int ERR_CODE_EXPIRED = 600;
    public static final int ERR_FULLY_ACTIVATED = 700;
    public static final int ERR_EXCEED_MAX_SELECTION = 800;
    public static final int ERR_INVALID_PARAM = 150;

    public static final int ERR_DEVICE_NOT_FOUND = 1100;
    public static final int ERR_CONTENT_NOT_EXIST = 1200;
    public static final int ERR_ISBN_NOT_FOUND = 1300;
    public static final int ERR_CONTENT_NOT_READY = 1400;
    public static final int ERR_BOOK_HAS_EXPIRED = 1500;

    private static final String BID_KEY = "bid";
    private static final String CODE_KEY = "code";
    private static final String DEVICE_CODE_KEY = "device_code";
    private static final String CYPER_TEXT_KEY = "cyper_text";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the grace period isExpired adds to a parsed date.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * The endpoint URLs below are built from this at class load and rebuilt together by
     * setBaseUrl.
     */
    private static String baseUrl = "https://cms.content-server.example";
    private static String activateUrl = baseUrl + "/api/activate.php";
    private static String contentListUrl = baseUrl + "/api/content_list.php";
    private static String downloadUrl = baseUrl + "/api/download_url.php";
    private static String checkStatusUrl = baseUrl + "/api/check_status.php";
    private static String downloadWithCodeUrl = baseUrl + "/api/download_url_with_code.php";
    private static String checkStatusWithCodeUrl = baseUrl + "/api/check_status_with_code.php";

    private Context context;
    private boolean loginBased;

    public ActivationApi(Context context) {
        this.context = context;
        // Read once, so a later change of login mode does not affect an existing instance.
        this.loginBased = UserPrefs.isLoginBased();
    }

    /**
     * Chooses the identifier that goes into every request as the device code or inside the cipher
     * text.
     */
    private String resolveDeviceCode() {
        return loginBased ? UserPrefs.get(context) : getAndroidId();
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isExpired(String dateString) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date expiredDate = dateFormat.parse(dateString);
            Date currentDate = new Date();
            // The date parses to midnight at its start in the default time zone, and the code
            // counts as expired only once 86,400,000 ms beyond that have passed, so it stays valid
            // through the whole named day.
            return expiredDate.getTime() + ONE_DAY_MILLIS - currentDate.getTime() <= 0;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Text that does not match yyyy-MM-dd counts as expired.
        return true;
    }

    /**
     * Rebuilds every endpoint for all instances at once; each path starts with "/", so a base
     * ending in "/" would give a double slash.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        activateUrl = baseUrl + "/api/activate.php";
        contentListUrl = baseUrl + "/api/content_list.php";
        downloadUrl = baseUrl + "/api/download_url.php";
        checkStatusUrl = baseUrl + "/api/check_status.php";
        downloadWithCodeUrl = baseUrl + "/api/download_url_with_code.php";
        checkStatusWithCodeUrl = baseUrl + "/api/check_status_with_code.php";
    }

    /**
     * The cipher text combines the resolved device code with the access code; a parsed reply goes
     * to handleResponse, and no callback is made when listener is null.
     */
    public void activateCode(String code, final ResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put(CYPER_TEXT_KEY, CypherHelper.getCypherText(resolveDeviceCode(), code));
        VolleyRequests.request(context, 1, activateUrl, params,
            (response) -> {
                if (listener != null) {
                    handleResponse(response, listener);
                }
            }, (VolleyRequests.ErrorCallback) (message) -> {
                if (listener != null) {
                    listener.onError(ERR_REQUEST_TIMEOUT, message);
                }
            });
    }

    /**
     * Always uses the Android ID, even in login mode.
     */
    public void activateCodeWithDeviceId(String code, final ResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put(CYPER_TEXT_KEY, CypherHelper.getCypherText(getAndroidId(), code));
        VolleyRequests.request(context, 1, activateUrl, params,
            (response) -> {
                if (listener != null) {
                    handleResponse(response, listener);
                }
            }, (VolleyRequests.ErrorCallback) (message) -> {
                if (listener != null) {
                    listener.onError(ERR_REQUEST_TIMEOUT, message);
                }
            });
    }

    /**
     * Same as the two-argument activateCode, but the partner code is also folded into the cipher
     * text.
     */
    public void activateCode(String code, String partnerCode, final ResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put(CYPER_TEXT_KEY, CypherHelper.getCypherText(resolveDeviceCode(), code, partnerCode));
        VolleyRequests.request(context, 1, activateUrl, params,
            (response) -> {
                if (listener != null) {
                    handleResponse(response, listener);
                }
            }, (VolleyRequests.ErrorCallback) (message) -> {
                if (listener != null) {
                    listener.onError(ERR_REQUEST_TIMEOUT, message);
                }
            });
    }

    public void checkStatus(String isbn, String code, final ResultListener listener) {
        // A null or empty code selects the plain status endpoint; any other code selects the
        // with-code endpoint and adds the code field.
        String url = (code == null || code.equals("")) ? checkStatusUrl : checkStatusWithCodeUrl;

        Map<String, String> params = new HashMap<>();
        params.put(BID_KEY, isbn);
        params.put(DEVICE_CODE_KEY, resolveDeviceCode());
        if (checkStatusWithCodeUrl.equals(url) && code != null) {
            // Upper-cases with Locale.US, so "ab12" is sent as "AB12" whatever the device locale.
            params.put(CODE_KEY, code.toUpperCase(Locale.US));
        }

        VolleyRequests.request(context, 1, url, params,
            (response) -> {
                if (listener != null) {
                    handleResponse(response, listener);
                }
            }, (VolleyRequests.ErrorCallback) (message) -> {
                if (listener != null) {
                    listener.onError(ERR_REQUEST_TIMEOUT, message);
                }
            });
    }

    /**
     * Asks for the content list of an access code; on success the raw reply text reaches onSuccess
     * for ResponseParser.parseContentList.
     */
    public void getContentList(String code, final ResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put(CYPER_TEXT_KEY, CypherHelper.getCypherText(resolveDeviceCode(), code));
        VolleyRequests.request(context, 1, contentListUrl, params,
            (response) -> {
                if (listener != null) {
                    handleResponse(response, listener);
                }
            }, (VolleyRequests.ErrorCallback) (message) -> {
                if (listener != null) {
                    listener.onError(ERR_REQUEST_TIMEOUT, message);
                }
            });
    }

    /**
     * Same as getContentList, but always uses the Android ID.
     */
    public void getContentListWithDeviceId(String code, final ResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put(CYPER_TEXT_KEY, CypherHelper.getCypherText(getAndroidId(), code));
        VolleyRequests.request(context, 1, contentListUrl, params,
            (response) -> {
                if (listener != null) {
                    handleResponse(response, listener);
                }
            }, (VolleyRequests.ErrorCallback) (message) -> {
                if (listener != null) {
                    listener.onError(ERR_REQUEST_TIMEOUT, message);
                }
            });
    }

    /**
     * On success onSuccess receives the decoded URL from ResponseParser.parseDownloadXml, not the
     * raw reply; when no URL can be parsed, handleResponse reports the server's error instead.
     */
    public void getDownloadXml(String bid, String code, final ResultListener listener) {
        String url = (code == null || code.equals("")) ? downloadUrl : downloadWithCodeUrl;

        Map<String, String> params = new HashMap<>();
        params.put(BID_KEY, bid);
        params.put(DEVICE_CODE_KEY, resolveDeviceCode());
        if (downloadWithCodeUrl.equals(url) && code != null) {
            params.put(CODE_KEY, code.toUpperCase(Locale.US));
        }

        VolleyRequests.request(context, 1, url, params,
            (response) -> {
                // A null response produces no callback at all.
                if (response != null && listener != null) {
                    String downloadUrl = ResponseParser.parseDownloadXml(response);
                    if (downloadUrl != null) {
                        listener.onSuccess(downloadUrl);
                    } else {
                        handleResponse(response, listener);
                    }
                }
            }, (VolleyRequests.ErrorCallback) (message) -> {
                if (listener != null) {
                    listener.onError(ERR_REQUEST_TIMEOUT, message);
                }
            });
    }

    /**
     * Like getDownloadXml, but parseDownloadZipUrl prefers download_zip_url over download_url when
     * both are present.
     */
    public void getDownloadZipUrl(String isbn, String code, final ResultListener listener) {
        String url = (code == null || code.equals("")) ? downloadUrl : downloadWithCodeUrl;

        Map<String, String> params = new HashMap<>();
        params.put(BID_KEY, isbn);
        params.put(DEVICE_CODE_KEY, resolveDeviceCode());
        if (downloadWithCodeUrl.equals(url) && code != null) {
            params.put(CODE_KEY, code.toUpperCase(Locale.US));
        }

        VolleyRequests.request(context, 1, url, params,
            (response) -> {
                if (response != null && listener != null) {
                    String downloadUrl = ResponseParser.parseDownloadZipUrl(response);
                    if (downloadUrl != null) {
                        listener.onSuccess(downloadUrl);
                    } else {
                        handleResponse(response, listener);
                    }
                }
            }, (VolleyRequests.ErrorCallback) (message) -> {
            if (listener != null) {
                listener.onError(ERR_REQUEST_TIMEOUT, message);
            }
        });
    }

    /**
     * Shows the toast for a result code, using this instance's context.
     */
    public void handleError(int res) {
        handleError(context, res);
    }

    /**
     * With {"result":"200","msg":"..."} this calls onError(200, msg). A missing result gives null
     * from getResultCode, so Integer.parseInt throws NumberFormatException; that, like bad JSON or
     * a missing msg, ends in onError(ERR_INVALID_PARAM, null).
     */
    private void handleResponse(String response, ResultListener listener) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            int code = Integer.parseInt(getResultCode(jsonResponse));
            if (code == SUCCESS_CODE) {
                listener.onSuccess(response);
            } else {
                listener.onError(code, jsonResponse.getString("msg"));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            listener.onError(ERR_INVALID_PARAM, null);
        }
    }

    /**
     * Returns null when the result key is missing, leaving the caller to handle the failed number
     * parse.
     */
    private String getResultCode(JSONObject jObj) {
        String code = null;
        try {
            code = jObj.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * ERR_DB and ERR_INVALID_CODE share one message, and any code not listed leaves msg null
     * before the toast is built. Showing a Toast needs a thread with a Looper, normally the main
     * thread.
     */
    public static void handleError(Context context, int res) {
        String msg = null;

        switch (res) {
            case ERR_DB:
                msg = context.getString(R.string.access_code_invalid);
                break;
            case ERR_REQUEST_TIMEOUT:
                msg = context.getString(R.string.request_timeout_error);
                break;
            case ERR_INVALID_CODE:
                msg = context.getString(R.string.access_code_invalid);
                break;
            case ERR_CANCELED_CODE:
                msg = context.getString(R.string.access_code_canceled);
                break;
            case ERR_CODE_NOT_ACTIVATED:
                msg = context.getString(R.string.access_code_not_activated);
                break;
            case ERR_CODE_EXPIRED:
                msg = context.getString(R.string.access_code_has_expired);
                break;
            case ERR_FULLY_ACTIVATED:
                msg = context.getString(R.string.access_code_fully_activated);
                break;
            case ERR_EXCEED_MAX_SELECTION:
                msg = context.getString(R.string.access_code_exceed_max_selection);
                break;
            case ERR_INVALID_PARAM:
                msg = context.getString(R.string.access_code_invalid_param);
                break;

            case ERR_DEVICE_NOT_FOUND:
                msg = context.getString(R.string.access_code_device_not_found);
                break;
            case ERR_CONTENT_NOT_EXIST:
                msg = context.getString(R.string.access_code_content_not_exist);
                break;
            case ERR_ISBN_NOT_FOUND:
                msg = context.getString(R.string.access_code_isbn_not_found);
                break;
            case ERR_CONTENT_NOT_READY:
                msg = context.getString(R.string.access_code_content_not_ready);
                break;
            case ERR_BOOK_HAS_EXPIRED:
                msg = context.getString(R.string.access_code_book_expired);
                break;
        }

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * onSuccess gets the raw reply text, or a decoded URL for the download calls; onError gets a
     * result code and the server message, or null.
     */
    public interface ResultListener {
        void onSuccess(String result);

        void onError(int res, String msg);
    }

}
