/*
 * Checked exception that carries an IabResult; each constructor funnels into the last one, which
 * uses the result's message as the exception message and keeps the result for getResult.
 */
package com.android.vending.billing.lib;

public class IabException extends Exception {
	IabResult mResult;

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabException(IabResult result) {
		this(result, null);
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}

	public IabException(IabResult result, Exception cause) {
		super(result.getMessage(), cause);
		mResult = result;
	}

	public IabResult getResult() {
		return mResult;
	}
}
