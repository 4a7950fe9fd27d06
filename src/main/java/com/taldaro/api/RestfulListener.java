/*
 * Callback contract: error code with message, success body, and a request trigger.
 */
package com.taldaro.api;

public interface RestfulListener {
    void onError(int errorCode, String errorMessage);

    void onSuccess(String body);

    void request(int method, boolean silently);
}
