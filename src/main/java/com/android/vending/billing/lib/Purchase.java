package com.android.vending.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it (INAPP_PURCHASE_DATA), with its signature.
 */
public class Purchase {
	String mSku;
	int mPurchaseState;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mSku = o.getString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	/** 0 purchased, 1 canceled, 2 refunded. */
	public int getPurchaseState() {
		return mPurchaseState;
	}
}
