/*
 * Groups small holder classes with public fields that carry values between parts of the app, such
 * as the ProductInfoHolder that BillingHelper posts on the EventBus. Each holder only stores its
 * constructor arguments. Fields a chosen constructor does not set keep Java defaults: null, false
 * or 0.
 */
package com.taldaro.container.model2;

import android.content.Context;
import android.content.Intent;

import com.taldaro.container.billing.SkuDetailMap;
import com.taldaro.container.model.BookInfo;

import java.util.ArrayList;

public class DownloadModels {

    public static class IntentBidHolder {
        public Intent intent;
        public String bid;

        public IntentBidHolder(Intent intent, String bid) {
            this.intent = intent;
            this.bid = bid;
        }
    }

    public static class ContextIntentHolder {
        public Context context;
        public Intent intent;

        /**
         * Leaves context null.
         */
        public ContextIntentHolder(Intent intent) {
            this.intent = intent;
        }

        public ContextIntentHolder(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
    }

    public static class BidHolder {
        public String bid;

        public BidHolder(String bid) {
            this.bid = bid;
        }
    }

    public static class BidRequest {
        public String bid;

        public BidRequest(String bid) {
            this.bid = bid;
        }
    }

    /**
     * The three constructors fill different fields: the first leaves content null and isPurchased
     * false, the second leaves inAppId and version null and isFree false, and the third sets only
     * content.
     */
    public static class PurchaseInfo {
        public BookInfo content;
        public String inAppId;

        public String version;
        public boolean isFree;
        public boolean isPurchased;

        public PurchaseInfo(String inAppId, String version, boolean isFree) {
            this.inAppId = inAppId;
            this.version = version;
            this.isFree = isFree;
        }

        public PurchaseInfo(BookInfo content, boolean isPurchased) {
            this.content = content;
            this.isPurchased = isPurchased;
        }

        public PurchaseInfo(BookInfo content) {
            this.content = content;
        }
    }

    /**
     * Pairs a book with the access code used to reach it.
     */
    public static class AccessInfo {
        public BookInfo content;
        public String accessCode;

        public AccessInfo(BookInfo content, String accessCode) {
            this.content = content;
            this.accessCode = accessCode;
        }
    }

    /**
     * Wraps the price and ownership map that SkuDetailsTask builds.
     */
    public static class ProductInfoHolder {
        public SkuDetailMap productInfo;

        public ProductInfoHolder(SkuDetailMap productInfo) {
            this.productInfo = productInfo;
        }
    }

    public static class InAppListHolder {
        public ArrayList<String> inAppList;

        public InAppListHolder(ArrayList<String> inAppList) {
            this.inAppList = inAppList;
        }
    }

    /**
     * Carries a single int position.
     */
    public static class PositionHolder {
        public int position;

        public PositionHolder(int position) {
            this.position = position;
        }
    }

}
