// Stand-in for Google Play Billing's BillingClient (not served by any registry here): a store that
// answers unpaid. It holds no product and no purchase and completes no purchase unless a test puts
// them into products/purchases. Answers reach the listeners on the main thread, posted.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Filled by tests only: the products the store knows. */
    public static final List<SkuDetails> products = new ArrayList<SkuDetails>();
    /** Filled by tests only: the purchases the store holds; a buy flow completes one of its product. */
    public static final List<Purchase> purchases = new ArrayList<Purchase>();

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub, and build never checks whether it was called; the real
         * library's build throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always connects at once and answers OK, unlike the real client, whose setup can report a
     * failure.
     */
    public void startConnection(final BillingClientStateListener setup) {
        connected = true;
        main.post(() -> setup.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener answer) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (SkuDetails details : products)
            if (params.skus.contains(details.sku))
                found.add(details);
        final int code = connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        main.post(() -> answer.onSkuDetailsResponse(new BillingResult(code), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase paid = null;
        for (Purchase purchase : purchases)
            if (purchase.getSkus().contains(params.skuDetails.sku))
                paid = purchase;
        final List<Purchase> completed = paid == null ? null : Collections.singletonList(paid);
        final int code = paid == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK;
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), completed));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener answer) {
        Purchase owned = null;
        for (Purchase purchase : purchases)
            if (purchase.getPurchaseToken().equals(params.purchaseToken))
                owned = purchase;
        final int code = purchases.remove(owned) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> answer.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    /**
     * The sku type is ignored in this stub, so every held purchase is answered, whereas the real
     * client returns only purchases of the requested type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener answer) {
        final List<Purchase> held = new ArrayList<Purchase>(purchases);
        main.post(() -> answer.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), held));
    }
}
