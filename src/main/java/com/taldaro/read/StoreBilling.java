/*
 * Wraps the in-app billing helper for the store screen. setup creates and starts a BillingHelper
 * and registers on the event bus, loadSkuDetails asks it for product details, and purchase starts
 * the purchase flow for one product. Activity results arrive as bus events and are handed back to
 * the helper, whose purchase callback then requests a download of the content given to setContent.
 * Prices and purchased flags are read from a SkuDetailMap that the owner supplies through
 * setProductInfoMap. dispose releases the helper and unregisters from the bus, after which
 * purchase only shows an error toast.
 */
package com.taldaro.read;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.vending.billing.lib.IabHelper;
import com.android.vending.billing.lib.IabResult;
import com.android.vending.billing.lib.Purchase;
import com.taldaro.AppConstants;
import com.taldaro.m.model.IntentHolders;
import com.taldaro.container.billing.BillingHelper;
import com.taldaro.container.billing.SkuDetailMap;
import com.taldaro.container.model.BookInfo;
import com.taldaro.event.EventBus;
import com.taldaro.read.adapter.StoreHelper;
import com.taldaro.travalloon.R;

import java.util.ArrayList;
import java.util.Locale;

public class StoreBilling {

    /**
     * Request code passed to the purchase flow; only activity results carrying it are forwarded to
     * the billing helper.
     */
    public static final int IAB_REQUEST_STORE = 10001;
    protected BillingHelper storeBilling;
    private BookInfo content;
    private Context context;
    /**
     * Filled from outside by setProductInfoMap; until then getPrice returns null and isPurchased
     * returns false.
     */
    private SkuDetailMap productInfoMap;

    public StoreBilling(Context context) {
        this.context = context;
    }

    private void querySkuDetails(ArrayList<String> productIds) {
        // Does nothing before setup has finished or after dispose, so no product details are
        // requested in those cases.
        if (storeBilling != null && storeBilling.isSetup()) {
            storeBilling.getSkuDetails(context, productIds);
        }
    }

    /**
     * Looks the id up exactly as given, with no case change, so callers lowercase bids first to
     * match the ids used at purchase time; null when the map is unset or lacks the id.
     */
    public String getPrice(String productId) {
        if (productInfoMap != null && productInfoMap.get(productId) != null) {
            return productInfoMap.get(productId).price;
        } else {
            return null;
        }
    }

    public SkuDetailMap getProductInfoMap() {
        return productInfoMap;
    }

    public boolean isPurchased(String productId) {
        return productInfoMap != null && productInfoMap.get(productId) != null && productInfoMap.get(productId).purchased;
    }

    @com.squareup.otto.Subscribe
    public void onInAppBillingResponse(IntentHolders.ActivityResult response) {
        int requestCode = response.requestCode;
        // Results for other request codes are ignored here.
        if (IAB_REQUEST_STORE == requestCode) {
            if (storeBilling != null) {
                storeBilling.handleActivityResult(requestCode, response.resultCode, response.data);
            }
        }
    }

    public void setContent(BookInfo content) {
        this.content = content;
    }

    public void setProductInfoMap(SkuDetailMap productInfoMap) {
        this.productInfoMap = productInfoMap;
    }

    /**
     * Runs when the purchase flow ends. Success and the already-owned response both lead to a
     * download, but only when the returned sku is the product recorded by setPurchaseInformation;
     * the download then uses the helper's stored product id and the content set through
     * setContent.
     */
    private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (result != null && purchase != null) {
                // 7: item already owned
                if (result.isSuccess() || result.getResponse() == 7) {
                    String productId = purchase.getSku();
                    if (storeBilling != null && storeBilling.isRequestedProduct(productId)) {
                        requestDownload(storeBilling.getProductId(), storeBilling.getVersion());
                    }
                }
            }
        }
    };

    private void requestDownload(String productId, String version) {
        StoreHelper.requestDownloadAsync(context, content, productId);
    }

    protected void setup(String publicKey, StoreHelper.InAppSetUpListener listener) {
        if (BillingHelper.isIabAvailable(context)) {
            storeBilling = new BillingHelper(context, publicKey);
            storeBilling.enableDebugLogging(AppConstants.getSignedMode(context) == 100);
            // The listener is notified after setup succeeds or fails, but only when IAB is
            // available; on failure the helper's message is shown as a toast and onReady is not
            // called.
            storeBilling.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result != null) {
                        if (result.isSuccess()) {
                            if (storeBilling != null) {
                                storeBilling.onReady();
                            }
                        } else {
                            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    if (listener != null) {
                        listener.onInAppSetUpFinished();
                    }
                }
            });
        }

        // Registration happens even when billing is unavailable, so dispose is still needed to
        // unregister.
        EventBus.register(this);
    }

    protected void dispose() {
        if (storeBilling != null && storeBilling.isSetup()) {
            storeBilling.dispose();
        }
        // Nulling the field makes later purchase calls fall through to the cannot-setup toast and
        // stops activity results from being forwarded.
        storeBilling = null;

        EventBus.unregister(this);
    }

    protected void loadSkuDetails(ArrayList<String> bids) {
        // Null or empty id lists are ignored.
        if (bids != null && bids.size() > 0) {
            querySkuDetails(bids);
        }
    }

    protected void purchase(String productId, String version) {
        if (storeBilling != null && storeBilling.isSetup()) {
            // Recording the product and version first lets the purchase callback check that the
            // result belongs to this request.
            storeBilling.setPurchaseInformation(productId, version);
            // The context must be an Activity for this cast; the sku is lowercased with Locale.US
            // so the case change does not depend on the device locale.
            storeBilling.launchPurchaseFlow((Activity) context, productId.toLowerCase(Locale.US), IAB_REQUEST_STORE, purchaseFinishedListener, "");
        } else {
            Toast.makeText(context, R.string.inapp_cannot_setup, Toast.LENGTH_LONG).show();
        }
    }
}
