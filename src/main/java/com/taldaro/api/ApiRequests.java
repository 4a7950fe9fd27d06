/*
 * Shared base for signed API calls. Each request helper stamps the current time in milliseconds,
 * gets a signature for the url and that timestamp from HmacSigner.getHMACCyperText, and sends both
 * as the X-Authorization and X-Timestamp headers through VolleyRequests. The helpers differ only
 * in what they send: nothing, a parameter map, an encrypted string, or a JSON object. request
 * passes a response body straight to onSuccess, while the other three pass it to dispatchResponse,
 * which calls onSuccess only when status.code in the body is 200. Transport errors reach onError
 * with a code from getErrorCode, and handleRESTError turns any such code into a centered long
 * Toast.
 */
package com.taldaro.api;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.taldaro.travalloon.R;
import com.taldaro.util.crypto.HmacSigner;
import com.taldaro.wrapper.VolleyRequests;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequests
{
    /**************************************************************************************************/
    /* INTERFACE
    /**************************************************************************************************/
    public interface ResponseCallback
    {
        /**
         * Receives the raw response body. For the helpers that use dispatchResponse, this happens
         * only after status.code in that body has been read as 200.
         */
        public void onSuccess(String results);

        /**
         * what is one of this class's HTTP or custom codes, or 0 when the body could not be read.
         * content is the transport error text, or null when the error came from status.code in the
         * body.
         */
        public void onError(int what, String content);
    }

    /**************************************************************************************************/
    /* FIELD
    /**************************************************************************************************/
    public final static int HTTP_CREATED = 201;
    /**
     * Standard HTTP status values. 408 also stands for every transport error whose text
     * getErrorCode does not recognise.
     */
    public final static int HTTP_OK = 200;
    public final static int HTTP_BAD_REQUEST = 400;
    public final static int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_FORBIDDEN = 403;
    public final static int HTTP_NOT_FOUND = 404;
    public final static int HTTP_TIMEOUT = 408;
    public final static int HTTP_INTERNAL_SERVER_ERROR = 500;

    /**
     * Keys of the nested object that parseStatusCode reads. For example, {"status":{"code":200}}
     * yields 200.
     */
    protected final static String STATUS_KEY = "status";
    protected final static String CODE_KEY = "code";

    /**
     * Application codes the server returns in status.code. They lie outside the HTTP range, in
     * 1010 to 1040, and handleRESTError gives each one its own message.
     */
    public final static int HTTP_STATUS_ZERO_RESULTS           = 1011;
    public final static int HTTP_STATUS_ALREADY_EXISTS         = 1012;
    public final static int HTTP_STATUS_INVALID_INFORMATION    = 1013;
    public final static int HTTP_STATUS_SIGNIN_FAIL            = 1020;
    public final static int HTTP_STATUS_NONE_EXISTS_USER       = 1030;
    public final static int HTTP_STATUS_BLOCKED_USER           = 1031;
    public final static int HTTP_STATUS_REFUSE_USER            = 1032;
    public final static int HTTP_STATUS_INVALID_REQUEST	       = 1010;
    public final static int HTTP_MILEAGE_SHORTAGE              = 1040;

    /**************************************************************************************************/
    /* METHOD
    /**************************************************************************************************/
    public static int getErrorCode(String print) {
        // Only the exact text "UNAUTHORIZED" maps to 401. Every other error string, null included,
        // maps to 408, so handleRESTError shows the timeout message for it.
        if ("UNAUTHORIZED".equals(print)) return HTTP_UNAUTHORIZED;
        else return HTTP_TIMEOUT;
    }

    /**
     * Chooses a string resource for the code and shows it as a long Toast. Codes that are not
     * listed, such as 200 or the 0 from a failed parse, keep the internal-server-error default,
     * just as 500 does.
     */
    public static void handleRESTError(Context context, int code) {
        int stringRes = R.string.http_codes_internal_server_error;
        switch (code) {
            // success
            case HTTP_CREATED:
                stringRes = R.string.http_codes_created;
                break;

            // client errors
            case HTTP_BAD_REQUEST:
                stringRes = R.string.http_codes_bad_request;
                break;
            case HTTP_UNAUTHORIZED:
                stringRes = R.string.http_codes_unauthorized;
                break;
            case HTTP_FORBIDDEN:
                stringRes = R.string.http_codes_forbidden;
                break;
            case HTTP_NOT_FOUND:
                stringRes = R.string.http_codes_not_found;
                break;

            // server errors
            case HTTP_INTERNAL_SERVER_ERROR:
                break;

            // custom errors
            case HTTP_STATUS_INVALID_REQUEST:
                stringRes = R.string.error_invalid_request;
                break;
            case HTTP_STATUS_ZERO_RESULTS:
                stringRes = R.string.error_zero_results;
                break;
            case HTTP_STATUS_ALREADY_EXISTS:
                stringRes = R.string.error_already_exist;
                break;
            case HTTP_STATUS_INVALID_INFORMATION:
                stringRes = R.string.error_invalid_information;
                break;
            case HTTP_STATUS_SIGNIN_FAIL:
                stringRes = R.string.error_signin_fail;
                break;
            case HTTP_STATUS_NONE_EXISTS_USER:
                stringRes = R.string.error_none_exists_user;
                break;
            case HTTP_STATUS_BLOCKED_USER:
                stringRes = R.string.error_blocked_user;
                break;
            case HTTP_STATUS_REFUSE_USER:
                stringRes = R.string.error_refuse_user;
                break;

            case HTTP_MILEAGE_SHORTAGE:
                stringRes = R.string.mileage_not_enough;
                break;
            case HTTP_TIMEOUT:
                stringRes = R.string.request_timeout_error;
                break;
        }

        // A Context is required because Toast.makeText resolves the resource id into text through
        // it. With a null context, nothing is shown and no exception is thrown.
        if (context != null && stringRes != 0) {
            Toast toast = Toast.makeText(context, stringRes, Toast.LENGTH_LONG);
            // Offsets of 0,0 keep the toast exactly in the center of the screen instead of
            // shifting it.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Returns a new map on each call, pairing the signature with the timestamp it was computed
     * over. Both must come from the same call, because the signature depends on the exact
     * timestamp string sent next to it.
     */
    protected static Map<String, String> buildAuthHeaders(String signature, String timestamp) {
        Map<String, String> authHeaders = new HashMap<>();
        authHeaders.put("X-Authorization", signature);
        authHeaders.put("X-Timestamp", timestamp);

        return authHeaders;
    }

    /**
     * Sends a signed request with no body or parameters. Unlike the other helpers, a successful
     * response goes straight to onSuccess without reading status.code, so a body that carries an
     * application error code still arrives as a success.
     */
    protected static void request(final Context context, int method, String url, final ResponseCallback listener) {
        // Milliseconds since the epoch, as a decimal string. It is computed once so the signature
        // and the X-Timestamp header carry the same value.
        String timestamp = Long.toString(System.currentTimeMillis());
        // The signature covers only the url and the timestamp, never the parameters or body.
        String signature = HmacSigner.getHMACCyperText(context, url, timestamp);
        Map<String, String> authHeaders = buildAuthHeaders(signature, timestamp);

        VolleyRequests.request(context, method, url, null, authHeaders,
                new VolleyRequests.ResponseCallback() {
                    @Override
                    public void onResponse(String results) {
                        // A null listener makes the call fire-and-forget, and the response is
                        // dropped.
                        if (listener != null)
                            listener.onSuccess(results);
                    }
                },
                new VolleyRequests.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        // The mapped code is passed together with the raw error text, so callers
                        // can log the text or show it.
                        if (listener != null)
                            listener.onError(getErrorCode(error), error);
                    }
                });
    }

    /**
     * Reads status.code from the body and calls onSuccess with the full, unchanged body only when
     * that code is 200. Any other value goes to onError with null content. That includes 0,
     * returned when the body is not JSON or has no status.code. listener must not be null, so
     * every caller checks it first.
     */
    protected static void dispatchResponse(String result,
                                           ResponseCallback listener) {
        int statusCode = parseStatusCode(result);
        if (statusCode == HTTP_OK) {
            listener.onSuccess(result);

        } else {
            listener.onError(statusCode, null);
        }
    }

    /**
     * org.json getters throw JSONException when a key is missing or has the wrong type, so a body
     * without status.code returns 0. For example, {"status":{"code":1031}} gives 1031, which
     * handleRESTError shows as the blocked-user message.
     */
    protected static int parseStatusCode(String result) {
        int code = 0;
        try {
            JSONObject statusJson = new JSONObject(result).getJSONObject(STATUS_KEY);
            code = statusJson.getInt(CODE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Sends the params map through VolleyRequests.request. Because the signature does not cover
     * params, changing them does not change the headers.
     */
    protected static void requestWithParams(final Context context, int method, final String url,
                                 final Map<String, String> params, final ResponseCallback listener) {

        String timestamp = Long.toString(System.currentTimeMillis());
        String signature = HmacSigner.getHMACCyperText(context, url, timestamp);
        Map<String, String> authHeaders = buildAuthHeaders(signature, timestamp);

        VolleyRequests.request(context, method, url, params, authHeaders,
                new VolleyRequests.ResponseCallback() {
                    @Override
                    public void onResponse(String results) {
                        // Unlike request, the status.code in the body decides whether onSuccess or
                        // onError is called.
                        if (listener != null)
                            dispatchResponse(results, listener);
                    }
                },
                new VolleyRequests.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        if (listener != null)
                            listener.onError(getErrorCode(error), error);
                    }
                });
    }

    /**
     * content is handed as it is to VolleyRequests.requestWithEncryptedParams. Signing and
     * response handling are the same as in requestWithParams.
     */
    protected static void requestEncrypted(final Context context, int method, final String url,
                                           final String content, final ResponseCallback listener) {
        String timestamp = Long.toString(System.currentTimeMillis());
        String signature = HmacSigner.getHMACCyperText(context, url, timestamp);
        Map<String, String> authHeaders = buildAuthHeaders(signature, timestamp);

        VolleyRequests.requestWithEncryptedParams(context, method, url, content, authHeaders,
                new VolleyRequests.ResponseCallback() {
                    @Override
                    public void onResponse(String results) {
                        if (listener != null)
                            dispatchResponse(results, listener);
                    }
                },
                new VolleyRequests.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        if (listener != null)
                            listener.onError(getErrorCode(error), error);
                    }
                });
    }

    /**
     * Sends json through VolleyRequests.requestWithJSON, with the same signed headers and
     * status.code dispatch as requestWithParams.
     */
    protected static void requestWithJson(final Context context, int method, final String url, final JSONObject json, final ResponseCallback listener) {
        String timestamp = Long.toString(System.currentTimeMillis());
        String signature = HmacSigner.getHMACCyperText(context, url, timestamp);
        Map<String, String> authHeaders = buildAuthHeaders(signature, timestamp);

        VolleyRequests.requestWithJSON(context, method, url, json, authHeaders,
                new VolleyRequests.ResponseCallback() {
                    @Override
                    public void onResponse(String results) {
                        if (listener != null)
                            dispatchResponse(results, listener);
                    }
                },
                new VolleyRequests.ErrorCallback() {
                    @Override
                    public void onError(String error) {
                        if (listener != null)
                            listener.onError(getErrorCode(error), error);
                    }
                });
    }
}
