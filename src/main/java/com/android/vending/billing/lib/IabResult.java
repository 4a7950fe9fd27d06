package com.android.vending.billing.lib;

/**
 * The outcome of an in-app billing operation: the billing response code (0 is success; negative
 * codes are the helper's own) and a message that names the code.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		if (message == null || message.trim().length() == 0) {
			mMessage = "response " + response;
		} else {
			mMessage = message + " (response: " + response + ")";
		}
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
