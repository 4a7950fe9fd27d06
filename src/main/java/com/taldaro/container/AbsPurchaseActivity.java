/*
 * Base activity for in-app purchases through BillingHelper, built on the IabHelper listener. When
 * billing is available, onCreate creates the helper with the key from resources and starts setup,
 * and it calls onReady only after a successful result. requestPurchase records the book and
 * launches the purchase flow. The result comes back through onActivityResult into the helper, and
 * onIabPurchaseFinished passes a matching purchase to the subclass through onPurchaseSuccess.
 * onDestroy disposes of the helper and clears it.
 */
package com.taldaro.container;


import com.taldaro.travalloon.R;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.lib.IabHelper;
import com.android.vending.billing.lib.IabResult;
import com.android.vending.billing.lib.Purchase;
import com.taldaro.AppConstants;
import com.taldaro.container.billing.BillingHelper;
import com.taldaro.container.model.BookInfo;

import java.util.ArrayList;
import java.util.Locale;

public abstract class AbsPurchaseActivity extends AppCompatActivity implements IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Null when billing is unavailable or after onDestroy, so every use checks for null first.
     */
    private BillingHelper billingHelper;

    public abstract void onPurchaseSuccess(BookInfo book);

    public void onActivityResult(int requestCode, int resultCode, Intent imme) {
        // For request code 10001 the helper sees the result first, and super runs only if the
        // helper does not consume it.
        if (requestCode == 10001 && this.billingHelper != null && !this.billingHelper.handleActivityResult(requestCode, resultCode, imme)) {
            super.onActivityResult(requestCode, resultCode, imme);
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (BillingHelper.isIabAvailable(this)) {
            this.billingHelper = new BillingHelper(this, getString(R.string.inapp_billing_key));
            // Debug logging is on only when the signed mode is 100.
            this.billingHelper.enableDebugLogging(AppConstants.getSignedMode(this) == 100);
            this.billingHelper.startSetup(result -> {
                // The callback can arrive after onDestroy has cleared the helper, so it checks for
                // null before calling onReady.
                if (result != null && result.isSuccess() && this.billingHelper != null) {
                    this.billingHelper.onReady();
                }
            });
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        if (this.billingHelper != null && this.billingHelper.isSetup()) {
            this.billingHelper.dispose();
        }
        this.billingHelper = null;
    }

    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // Response 7 is accepted as well as success, but both result and purchase must be
        // non-null.
        if (result != null && info != null && (result.isSuccess() || result.getResponse() == 7)) {
            String sku = info.getSku();
            // The SKU must match the product that setPurchaseInformation recorded, and
            // onPurchaseSuccess receives the content stored there.
            if (this.billingHelper != null && this.billingHelper.isRequestedProduct(sku)) {
                onPurchaseSuccess(this.billingHelper.getContent());
            }
        }
    }

    public void requestPurchase(BookInfo book) {
        if ((this.billingHelper != null) && (this.billingHelper.isSetup())) {
            this.billingHelper.setPurchaseInformation(book);
            // The SKU is the book id lowercased with Locale.US, so a device locale such as Turkish
            // cannot change its letters. 10001 is the request code that onActivityResult checks.
            this.billingHelper.launchPurchaseFlow(this, book.bid.toLowerCase(Locale.US), 10001, this, "");
        } else {
            // This also runs while setup has not yet finished.
            Toast.makeText(this, R.string.inapp_cannot_setup, Toast.LENGTH_LONG).show();
        }
    }

    public void requestPurchaseDetails(ArrayList<String> skuList) {
        if (this.billingHelper != null) {
            // Does nothing without a helper; setup state is not checked here.
            this.billingHelper.getSkuDetails(this, skuList);
        }
    }
}
