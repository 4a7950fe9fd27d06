/*
 * Wraps the store's billing v3 service for in-app items only. startSetup binds the service and
 * checks support. launchPurchaseFlow and queryInventoryAsync throw until that check has passed. A
 * purchase flow is a two-step exchange: launchPurchaseFlow saves mRequestCode and
 * mPurchaseListener, and handleActivityResult matches the code and takes the listener once. Both
 * the flow result and the inventory pages pass through verifyPurchase with mSignatureBase64 before
 * anything counts as bought. dispose unbinds and sets mDisposed, so late connection callbacks are
 * dropped and inventory answers that arrive afterwards are not posted.
 */
package com.android.vending.billing.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing v3 helper: binds the Play Store's billing service, runs the purchase flow and
 * reads the owned purchases. Every purchase is checked against the app's public key before it is
 * reported as bought or owned.
 */
public class IabHelper {
	/**
	 * Store response codes as read from RESPONSE_CODE; only these two are named, and any other
	 * store code is handed to the listener unchanged.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * The helper's own failure codes; IabResult.isSuccess is false for each of them, since only 0
	 * counts as success.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Keys of the Bundles and Intent extras that the billing service returns.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/**
	 * Every service call here passes this type, so subscriptions are never bought or listed.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";

	private static final String TAG = "IabHelper";
	/**
	 * Every service call here passes this version.
	 */
	private static final int API_VERSION = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	boolean mDebugLog = false;
	/**
	 * Becomes true only after isBillingSupported answers OK; dispose clears it.
	 */
	boolean mSetupDone = false;
	/**
	 * Never cleared; once set, onServiceConnected returns at once, so a disposed helper never
	 * finishes setup again and a new helper is needed.
	 */
	boolean mDisposed = false;
	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	String mSignatureBase64;
	/**
	 * The pending purchase flow: the request code it was started with, and a listener that is null
	 * whenever no flow is waiting.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context outlives the calling activity and is used for binding, package
		// lookups and unbinding.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean isSetup() {
		return mSetupDone;
	}

	public IInAppBillingService getService() {
		return mService;
	}

	/**
	 * Binds the billing service of the Play Store package. The listener hears whether billing v3
	 * for in-app items is supported; without the service it hears BILLING_UNAVAILABLE at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// A second setup throws, but after dispose mSetupDone is false again, so the call goes
		// through.
		if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service is dropped; mSetupDone stays true, which is why queryInventory
				// checks for a null service on each page.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Guards against dispose running between bindService and the connection callback.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// If asInterface yields null, the call is treated as billing unavailable
					// instead of calling into a missing service.
					response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					finishSetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					finishSetup(listener, new IabResult(response, "Error checking for billing v3 support."));
					return;
				}
				// Set only on this success path, so each failure above leaves the helper unusable
				// for purchases and queries.
				mSetupDone = true;
				finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the store package means only that package's service resolves
		// and is bound.
		serviceIntent.setPackage("com.android.vending");
		// Checks that the service exists first; if it does not, the listener is answered
		// synchronously, before startSetup returns.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (services != null && !services.isEmpty()) {
			// On success the listener is answered later, from onServiceConnected on the main
			// thread.
			mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} else {
			finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
		logDebug("Setup finished: " + result.getMessage());
		if (listener != null) listener.onIabSetupFinished(result);
	}

	/**
	 * Unbinds only if a connection was made, then drops the service and any pending purchase
	 * listener, so handleActivityResult returns false from then on.
	 */
	public void dispose() {
		mSetupDone = false;
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mDisposed = true;
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/**
	 * Asks the store for a buy intent and starts it for a result under requestCode; the result
	 * comes back through handleActivityResult. A store that refuses answers the listener at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Throws IllegalStateException before setup has succeeded.
		checkSetupDone("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A missing code counts as OK; see getResponseCode.
			int response = getResponseCode(buyIntentBundle.get(RESPONSE_CODE));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logDebug("Unable to buy item, error response: " + response);
				if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Saved only once the store has agreed; handleActivityResult needs both the code and
			// the listener to claim the result.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// An empty fill-in intent and zero flags: the buy intent is sent as the store built
			// it.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Handles the result of the purchase flow. Returns false for a request code that is not the
	 * purchase flow's; a purchase whose signature does not verify is reported as failed.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no pending listener, leaves the result to the caller.
		// Clearing the listener before answering means each flow is answered at most once.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		// With no extras the code is null, which getResponseCode reads as OK.
		int responseCode = getResponseCode(data.getExtras() != null ? data.getExtras().get(RESPONSE_CODE) : null);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// The code choice: activity OK with store OK goes on to parse and verify; activity OK with
		// any other store code, say 7, reports that 7 unchanged; cancel becomes USER_CANCELLED;
		// any other activity result becomes UNKNOWN_PURCHASE_RESPONSE.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || dataSignature == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				// Parsed before verifying so that a verification failure can name the SKU.
				purchase = new Purchase(purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				// The parsed purchase is still passed with this failure, so callers must check
				// isSuccess before granting anything.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Reads the owned in-app purchases on a worker thread and answers the listener on the main
	 * thread. Purchases whose signature does not verify are left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		// Bound to the main looper whatever thread calls this, so the listener always runs on the
		// main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory();
				} catch (IabException ex) {
					result = ex.getResult();
				}
				final IabResult result_f = result;
				final Inventory inv_f = inv;
				// A helper disposed while the query ran posts nothing.
				if (!mDisposed && listener != null) {
					handler.post(new Runnable() {
						public void run() {
							listener.onQueryInventoryFinished(result_f, inv_f);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Collects all pages, following the continuation token until it is null or empty. Each page
	 * must answer OK and carry all three lists. Verified purchases are keyed by SKU, so a later
	 * purchase of the same SKU replaces an earlier one.
	 */
	private Inventory queryInventory() throws IabException {
		Inventory inv = new Inventory();
		String continueToken = null;
		try {
			do {
				// Read into a local on each page, so a disconnect between pages is reported as
				// REMOTE_EXCEPTION.
				IInAppBillingService service = mService;
				if (service == null) throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Billing service disconnected.");
				Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(ownedItems.get(RESPONSE_CODE));
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(response, "Error refreshing inventory (querying owned items).");
				}
				if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
						|| !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
					throw new IabException(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				}
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				// Data and signature lists are paired by index.
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					if (verifyPurchase(mSignatureBase64, purchaseData, signature)) {
						inv.addPurchase(new Purchase(purchaseData, signature));
					} else {
						logDebug("Purchase signature verification failed, not adding item: " + purchaseData);
					}
				}
				continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inv;
	}

	/** A missing code means OK; the store sends it as an Integer or a Long. */
	private static int getResponseCode(Object o) {
		// Null is read as OK, and a Long is narrowed to int; any other type throws.
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Integer) return ((Integer) o).intValue();
		if (o instanceof Long) return (int) ((Long) o).longValue();
		throw new RuntimeException("Unexpected type for response code: " + o.getClass().getName());
	}

	/** SHA1withRSA check of the purchase data against the app's base64 X.509 public key. */
	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// An empty key, data or signature fails verification, so with an empty key no purchase is
		// ever reported bought or owned.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded again on each call; nothing is cached.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase signature verification failed", e);
			return false;
		}
	}

	void logDebug(String msg) {
		// Logs only when enableDebugLogging(true) was called.
		if (mDebugLog) Log.d(TAG, msg);
	}
}
