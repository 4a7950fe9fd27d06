/*
 * Builds Volley requests of three kinds and queues them on the shared VolleyQueueHolder queue:
 * string requests with form parameters, string requests with a raw UTF-8 body labelled as JSON,
 * and JsonObjectRequest with a JSONObject body. All three kinds get the same retry policy, caching
 * flag and error mapping, and each hands a successful response to ResponseCallback as a String.
 * The public request, requestWithEncryptedParams and requestWithJSON overloads only fill omitted
 * params, headers or callbacks with null before delegating.
 */
package com.taldaro.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequests {

	/**
	 * These values match Volley's Request.Method constants, so they pass straight into the request
	 * constructors.
	 */
	public interface HttpMethod {
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	public interface ResponseCallback {

		void onResponse(String response);
	}

	public static final String UNAUTHORIZED_ERROR_MESSAGE = "UNAUTHORIZED";
	public static final String DEFAULT_ERROR_MESSAGE = "Request timeout. please check network status.";

	public interface ErrorCallback {

		void onError(String message);
	}

	/**
	 * DefaultRetryPolicy adds timeout times multiplier to the timeout on each retry, so up to four
	 * attempts run with timeouts of 10, 30, 90 and 270 seconds.
	 */
	private static final int TIMEOUT_MS = 10 * 1000;
	private static final float BACKOFF_MULTIPLIER = 2f;
	private static final int MAX_RETRIES = 3;

	/**
	 * A null callback makes success silent, null params send no form body, and null headers fall
	 * back to Volley's defaults.
	 */
	private static void sendRequest(Context context, int method, String url, final Map<String, String> params, final Map<String, String> headers, final ResponseCallback callback, final ErrorCallback errorCallback) {

		Response.Listener<String> responseListener = response -> {
			if (callback != null) {
				callback.onResponse(response);
			}
		};

		Response.ErrorListener errorListener = error -> handleError(error, errorCallback);

		StringRequest strReq = new StringRequest(method, url, responseListener, errorListener) {

			@Override
			protected Map<String, String> getParams() {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers != null ? headers : super.getHeaders();
			}
		};

		strReq.setRetryPolicy(getRetryPolicy());
		// Opts the request into Volley's response cache.
		strReq.setShouldCache(true);
		// Queuing returns at once; the listeners are called later by Volley, never before this
		// method returns.
		VolleyQueueHolder.getRequestQueue(context).add(strReq);
	}

	/**
	 * Builds a new policy for every request because DefaultRetryPolicy keeps its own retry count
	 * and current timeout.
	 */
	public static RetryPolicy getRetryPolicy() {
		return new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULTIPLIER);
	}

	public static void request(Context context, int method, String url, ResponseCallback callback) {
		sendRequest(context, method, url, null, null, callback, null);
	}

	public static void request(Context context, String url, ResponseCallback callback) {
		sendRequest(context, HttpMethod.GET, url, null, null, callback, null);
	}

	public static void request(Context context, int method, String url, final Map<String, String> params, ResponseCallback callback) {
		sendRequest(context, method, url, params, null, callback, null);
	}

	public static void request(Context context, int method, String url, ResponseCallback callback, ErrorCallback errorCallback) {
		sendRequest(context, method, url, null, null, callback, errorCallback);
	}

	public static void request(Context context, int method, String url, final Map<String, String> params, ResponseCallback callback, ErrorCallback errorCallback) {
		sendRequest(context, method, url, params, null, callback, errorCallback);
	}

	public static void request(Context context, int method, String url, final Map<String, String> params, final Map<String, String> headers, final ResponseCallback callback) {
		sendRequest(context, method, url, params, headers, callback, null);
	}

	public static void request(Context context, int method, String url, final Map<String, String> params, final Map<String, String> headers, final ResponseCallback callback, final ErrorCallback errorCallback) {
		sendRequest(context, method, url, params, headers, callback, errorCallback);
	}

	/**
	 * Sends the string as the body exactly as given, with a JSON content type, so callers must
	 * pass text that is already serialized; getParams is not overridden, so no form encoding takes
	 * place.
	 */
	private static void sendRequestWithBody(Context context, int method, String url, final String params, final Map<String, String> headers, final ResponseCallback callback, final ErrorCallback errorCallback) {

		Response.Listener<String> responseListener = response -> {
			if (callback != null) {
				callback.onResponse(response);
			}
		};

		Response.ErrorListener errorListener = error -> handleError(error, errorCallback);

		StringRequest strReq = new StringRequest(method, url, responseListener, errorListener) {

			@Override
			public byte[] getBody() {
				try {
					// A null string sends no body, and the encoding-failure path also yields no
					// body instead of throwing.
					return params == null ? null : params.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					return null;
				}
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers != null ? headers : super.getHeaders();
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};

		strReq.setRetryPolicy(getRetryPolicy());
		strReq.setShouldCache(true);
		VolleyQueueHolder.getRequestQueue(context).add(strReq);
	}

	public static void requestWithEncryptedParams(Context context, int method, String url, final String params, Map<String, String> headers, final ResponseCallback callback, final ErrorCallback errorCallback) {
		sendRequestWithBody(context, method, url, params, headers, callback, errorCallback);
	}

	/**
	 * Volley parses the response into a JSONObject, which is turned back into a String so callers
	 * get the same callback type as the other kinds. A response that is not a JSON object goes to
	 * the error listener instead.
	 */
	private static void sendJsonRequest(Context context, int method, String url, JSONObject params, final Map<String, String> headers, final ResponseCallback callback, final ErrorCallback errorCallback) {

		Response.Listener<JSONObject> responseListener = response -> {
			if (callback != null) {
				callback.onResponse(response.toString());
			}
		};

		Response.ErrorListener errorListener = error -> handleError(error, errorCallback);

		JsonObjectRequest strReq = new JsonObjectRequest(method, url, params, responseListener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return headers != null ? headers : super.getHeaders();
			}
		};

		strReq.setRetryPolicy(getRetryPolicy());
		strReq.setShouldCache(true);
		VolleyQueueHolder.getRequestQueue(context).add(strReq);
	}

	public static void requestWithJSON(Context context, int method, String url, JSONObject jsonObject, final Map<String, String> headers, final ResponseCallback callback) {
		sendJsonRequest(context, method, url, jsonObject, headers, callback, null);
	}

	public static void requestWithJSON(Context context, int method, String url, JSONObject jsonObject, final Map<String, String> headers, final ResponseCallback callback, final ErrorCallback errorCallback) {
		sendJsonRequest(context, method, url, jsonObject, headers, callback, errorCallback);
	}

	/**
	 * Maps a Volley error to one message. A 401 response gives UNAUTHORIZED whatever the message,
	 * and a 500 with an empty message gives DEFAULT_ERROR_MESSAGE. An error with no network
	 * response, such as a timeout, passes getMessage through unchanged, and that can be null.
	 */
	private static void handleError(VolleyError error, ErrorCallback errorCallback) {

		// Without an ErrorCallback, failures are dropped silently.
		if (errorCallback == null || error == null) {
			return;
		}

		String message = error.getMessage();
		NetworkResponse response = error.networkResponse;

		if (response != null) {
			int statusCode = response.statusCode;
			if (statusCode == 401) {
				message = UNAUTHORIZED_ERROR_MESSAGE;
			} else {
				if (TextUtils.isEmpty(message)) {
					message = DEFAULT_ERROR_MESSAGE;
				}
			}
		}

		errorCallback.onError(message);
	}
}
