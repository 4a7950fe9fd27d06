/*
 * Extends IabHelper with the state for one pending purchase and a background price lookup for many
 * products. After setup, onReady starts an async inventory query whose successful result is
 * cached. getSkuDetails then runs SkuDetailsTask, which asks the billing service for details in
 * batches, marks a product purchased when the cached inventory holds a purchase in state 0 for it,
 * and posts the resulting map on the EventBus as a ProductInfoHolder. The inventory only counts if
 * its query has finished before the task reads it.
 */
package com.taldaro.container.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.lib.IabHelper;
import com.android.vending.billing.lib.IabResult;
import com.android.vending.billing.lib.Inventory;
import com.android.vending.billing.lib.Purchase;
import com.taldaro.container.model.BookInfo;
import com.taldaro.container.model2.DownloadModels.ProductInfoHolder;
import com.taldaro.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper extends IabHelper {

    public static final int IAB_REQUEST = 10001;

    /**
     * API version passed to the billing service's getSkuDetails call.
     */
    private static final int BILLING_API_VERSION = 3;

    private String productId, version;
    private BookInfo content;
    private Inventory inventory;
    /**
     * A failed query leaves any earlier cached inventory in place.
     */
    private IabHelper.QueryInventoryFinishedListener inventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

            if (result != null && result.isSuccess()) {
                BillingHelper.this.inventory = inventory; // cached
            }
        }
    };

    public BillingHelper(Context context, String key) {
        super(context, key);
    }

    /**
     * True only when the Play Store package offers a service for the billing bind action.
     */
    public static boolean isIabAvailable(Context context) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return context != null && context.getPackageManager() != null &&
                context.getPackageManager().queryIntentServices(intent, 0) != null &&
                !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    public BookInfo getContent() {
        return content;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The passed list is emptied as it is consumed, because takeBatch removes ids from it.
     */
    public void getSkuDetails(Context context, ArrayList<String> productIdList) {
        new SkuDetailsTask(context, productIdList).execute();
    }

    public String getVersion() {
        return version;
    }

    /**
     * A stored productId takes precedence over content.bid, and matching ignores case, so
     * "Book_01" matches "book_01"; a null argument, or nothing stored, gives false.
     */
    public boolean isRequestedProduct(String productId) {
        if (productId != null) {
            if (this.productId != null) {
                return (productId.toLowerCase(Locale.US))
                        .equals(this.productId.toLowerCase(Locale.US));
            } else if (content != null && content.bid != null) {
                return (productId.toLowerCase(Locale.US))
                        .equals(content.bid.toLowerCase(Locale.US));
            }
        }
        return false;
    }

    /**
     * Does nothing until setup has finished, so inventory stays null and every product reads as
     * not purchased.
     */
    public void onReady() {
        if (isSetup()) {
            queryInventoryAsync(inventoryListener);
        }
    }

    public void setPurchaseInformation(BookInfo content) {
        this.content = content;
    }

    public void setPurchaseInformation(String productId, String version) {
        this.productId = productId;
        this.version = version;
    }

    /**
     * Inner AsyncTask with access to the helper's service and cached inventory.
     */
    @SuppressLint("StaticFieldLeak")
    private class SkuDetailsTask extends AsyncTask<Void, Void, Void> {
        /**
         * 45 ids are sent as batches of 20, 20 and 5.
         */
        private static final int MAX_BATCH_SIZE = 20;

        private IInAppBillingService service;

        private SkuDetailMap skuDetails;
        private String packageName;

        private ArrayList<String> skus;

        public SkuDetailsTask(Context context, ArrayList<String> productIdList) {
            this.packageName = context.getPackageName();
            this.skus = productIdList;
            this.skuDetails = new SkuDetailMap();
        }

        /**
         * Returns the list of JSON detail strings, or null for an empty batch or a
         * RemoteException.
         */
        private ArrayList<String> querySkuDetails(ArrayList<String> skuList) {
            if (skuList != null && skuList.size() > 0) {
                Bundle querySkus = new Bundle();
                try {
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                    Bundle skuDetails = service.getSkuDetails(BILLING_API_VERSION,
                            packageName, "inapp", querySkus);
                    return skuDetails.getStringArrayList("DETAILS_LIST");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        // Removes up to MAX_BATCH_SIZE ids from the front of the list
        private ArrayList<String> takeBatch(ArrayList<String> skuList) {
            ArrayList<String> chunk = new ArrayList<>();
            int batchSize = Math.min(MAX_BATCH_SIZE, skuList.size());
            for (int i = 0; i < batchSize; i++) {
                chunk.add(skuList.remove(0));
            }
            return chunk;
        }

        @Override
        protected void onPreExecute() {
            // Fetches the service on the UI thread before the background loop starts.
            service = BillingHelper.this.getService();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each pass shrinks skus through takeBatch even when the query fails, so the loop
            // always ends and failed batches are dropped, not retried.
            while (skus != null && skus.size() > 0) {
                try {
                    ArrayList<String> responses =
                            querySkuDetails(takeBatch(skus));
                    if (responses != null) {
                        for (String json : responses) {
                            // A JSONException skips the rest of this batch; the loop goes on with
                            // the next one.
                            JSONObject jsonResponse = new JSONObject(json);

                            String productId = jsonResponse
                                    .getString("productId");
                            String price = jsonResponse.getString("price");

                            boolean purchased = false;
                            if (inventory != null) {
                                Purchase purchase = inventory
                                        .getPurchase(productId);
                                if (purchase != null
                                        && purchase.getPurchaseState() == 0) {
                                    purchased = true;
                                }
                            }
                            // A product id seen twice keeps the later entry.
                            skuDetails.put(productId, new SkuDetail(price,
                                    purchased));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread and posts whatever was collected, which can be an empty or
            // partial map.
            EventBus.post(new ProductInfoHolder(skuDetails));
        }

    }

}
