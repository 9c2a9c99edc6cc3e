/*
 * Wraps a BillingClient for in-app products: it looks up product details, starts purchase flows,
 * consumes purchases and lists owned ones, and hands each asynchronous result to a caller's
 * listener as a response code plus data. activity and billingClient must be set before any call;
 * release ends the connection and clears both. A purchase started by buyProduct finishes later in
 * onPurchasesUpdated, the PurchasesUpdatedListener callback, and buyListener carries the caller
 * across that gap. PurchaseRecord copies the purchase fields that callers pass on.
 */
package app.bridge;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.mellenex.abyss.MainActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class BillingHelper implements PurchasesUpdatedListener {

    public static final int successCode = BillingClient.BillingResponseCode.OK;
    /**
     * Bridge-defined status codes in the -100 range, reported in the same code field as the
     * library's response codes.
     */
    public static final int parseErrorCode = -100;
    public static final int STATUS_INTERNAL_ERROR = -101;
    public static final int STATUS_ILLEGAL_STATE_ERROR = -102;

    /**
     * code is a library response code or one of the constants above; result is a string payload,
     * such as the consumed token.
     */
    public interface BillingResultListener {
        void onFinished(Integer code, String result);
    }

    public interface HistoryCallback {
        /**
         * purchase_list is null when no purchases came with the result.
         */
        void onFinished(Integer code, ArrayList<PurchaseRecord> purchase_list);
    }

    /**
     * Declares no methods.
     */
    public interface BillingCallback {
    }

    public static class PurchaseRecord {
        public final String productId;
        public final String purchaseData;
        public final String dataSignature;
        public final String purchaseToken;
        public final String orderId;
        public final String bridgeTransId;

        /**
         * Takes only the first SKU of the purchase; the developer payload becomes bridgeTransId.
         */
        public PurchaseRecord(Purchase purchase) {
            productId = purchase.getSkus().get(0);
            purchaseData = purchase.getOriginalJson();
            dataSignature = purchase.getSignature();
            purchaseToken = purchase.getPurchaseToken();
            orderId = purchase.getOrderId();
            bridgeTransId = purchase.getDeveloperPayload();
        }
    }

    public MainActivity activity = null;
    public BillingClient billingClient = null;
    /**
     * Set by buyProduct and read by onPurchasesUpdated; each buyProduct replaces it, so only the
     * latest caller hears purchase updates.
     */
    public HistoryCallback buyListener = null;

    /**
     * Any later call on this helper meets a null billingClient, so release must be the last call.
     */
    public void release() {
        billingClient.endConnection();
        billingClient = null;
        activity = null;
    }

    public void queryProducts(ArrayList<String> productIds, BillingResultListener listener, BillingCallback callback) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(BillingClient.SkuType.INAPP).build();
        // All ids are queried as INAPP in one request; ProductInfoListener passes the result on to
        // listener.
        billingClient.querySkuDetailsAsync(params, new ProductInfoListener(this, listener));
    }

    /**
     * Errors before the flow starts go straight to listener; a flow that starts reports later
     * through onPurchasesUpdated.
     */
    public void buyProduct(String productId, HistoryCallback listener) {
        buyListener = listener;
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId)).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, (result, details) -> {
            if (details.isEmpty()) {
                int code = result.getResponseCode();
                // An OK response with no details becomes ITEM_UNAVAILABLE, so the caller never
                // sees success without a product; e.g. an unknown id with code 0 reports 4.
                listener.onFinished(code != successCode ? code : BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null);
                return;
            }
            BillingResult flow = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
            // A successful launch reports nothing here; the outcome arrives in onPurchasesUpdated.
            if (flow.getResponseCode() != successCode) {
                listener.onFinished(flow.getResponseCode(), null);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Updates with no buy in progress are dropped; a null purchase list is passed on as null,
        // not as an empty list.
        if (buyListener != null)
            buyListener.onFinished(result.getResponseCode(), purchases == null ? null : records(purchases));
    }

    public void consumeProduct(String purchaseToken, BillingResultListener listener, BillingCallback callback) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The token the library hands back goes to listener as the result string.
        billingClient.consumeAsync(params, (result, token) -> listener.onFinished(result.getResponseCode(), token));
    }

    public void queryHistory(HistoryCallback listener, BillingCallback callback) {
        // Owned INAPP purchases reach listener as PurchaseRecords.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> listener.onFinished(result.getResponseCode(), records(purchases)));
    }

    public static ArrayList<PurchaseRecord> records(List<Purchase> purchases) {
        // Keeps the input order; an empty input gives an empty list.
        ArrayList<PurchaseRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) {
            records.add(new PurchaseRecord(purchase));
        }
        return records;
    }

    public static String buildProductListJson(BillingHelper helper, ArrayList<JSONObject> values) {
        // Serialises the objects into one JSON array string in list order, e.g. two objects give
        // "[{...},{...}]".
        return new JSONArray(values).toString();
    }
}
