/*
 * Robolectric tests of the store commands: each sends an Application Store line and reads the
 * params of the View result command. The BillingClient here exposes static products and purchases
 * lists, which the tests fill to set what the store knows and which are emptied after each test.
 * Tests cover product lists, buying, consuming, history, a disconnected client and a missing
 * billing helper.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import engine.Engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.mellenex.abyss.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    /**
     * Product details JSON for id gem with a price.
     */
    static final String GEM = "{\"productId\":\"gem\",\"price\":\"$1\"}";
    /**
     * Purchase JSON whose fields the tests expect back; e.g. developerPayload t9 comes back as
     * bridge_trans_id.
     */
    static final String PAID = "{\"productId\":\"gem\",\"purchaseToken\":\"tok\",\"orderId\":\"GPA.1\",\"developerPayload\":\"t9\"}";
    MainActivity activity;

    @Before
    public void launch() {
        activity = Start.launch().get();
    }

    @After
    public void empty() {
        // Static lists outlive a test, so they are emptied to keep tests apart.
        BillingClient.products.clear();
        BillingClient.purchases.clear();
    }

    static Map<String, String> answer(String line, String result) {
        // Clearing keeps an earlier result from answering the await.
        Engine.sent.clear();
        Start.deliver(line);
        return Start.await("View", result).params;
    }

    @Test
    public void productListAnswersTheProductsTheStoreKnows() throws Exception {
        Map<String, String> answer = answer("Application StoreProductList product_id_0=gem", "StoreProductListResult");
        // With no products known the query still succeeds: status 0 and an empty list.
        assertEquals("0", answer.get("status_code"));
        assertEquals("[]", answer.get("product_list"));
        BillingClient.products.add(new SkuDetails(GEM));
        // Unknown ids are left out, so the first and only object is gem.
        answer = answer("Application StoreProductList product_id_0=other product_id_1=gem", "StoreProductListResult");
        assertEquals("$1", new JSONArray(answer.get("product_list")).getJSONObject(0).getString("price"));
        // Ending the connection makes the next query fail with -1, and settle then shows that
        // exactly one result was sent.
        MainActivity.getBillingHelper(activity).billingClient.endConnection();
        Engine.sent.clear();
        Start.deliver("Application StoreProductList product_id_0=gem");
        Start.settle(200);
        assertEquals("[View StoreProductListResult status_code=-1 product_list=[]]", Engine.sent("View", "StoreProductListResult").toString());
    }

    @Test
    public void buyIsRefusedUnpaidAndCompletesATestsPurchase() throws Exception {
        // 4 is ITEM_UNAVAILABLE, which buyProduct reports when an OK query returns no details.
        assertEquals("4", answer("Application StoreBuyProduct product_id=gem", "StoreBuyProductResult").get("status_code"));
        BillingClient.products.add(new SkuDetails(GEM));
        // The product is known but no purchase exists: status 1 and no purchase fields.
        assertEquals("1", answer("Application StoreBuyProduct product_id=gem", "StoreBuyProductResult").get("status_code"));
        BillingClient.purchases.add(new Purchase(PAID, "sig"));
        Map<String, String> answer = answer("Application StoreBuyProduct product_id=gem", "StoreBuyProductResult");
        assertEquals("0", answer.get("status_code"));
        // Flag 0 is Base64 DEFAULT, matching the encoding of purchase_data.
        assertEquals(PAID, new String(Base64.decode(answer.get("purchase_data"), 0)));
        assertEquals("gem tok GPA.1 sig t9", answer.get("product_id") + " " + answer.get("purchase_token") + " "
                + answer.get("order_id") + " " + answer.get("data_signature") + " " + answer.get("bridge_trans_id"));
    }

    @Test
    public void consumeNeedsATokenTheStoreHolds() throws Exception {
        String result = "StoreConsumeProductResult";
        // Without purchase_token the answer is -102.
        assertEquals(String.valueOf(BillingHelper.STATUS_ILLEGAL_STATE_ERROR), answer("Application StoreConsumeProduct", result).get("status_code"));
        // 8 is ITEM_NOT_OWNED, while the store holds no purchase with that token.
        assertEquals("8", answer("Application StoreConsumeProduct purchase_token=tok", result).get("status_code"));
        BillingClient.purchases.add(new Purchase(PAID, "sig"));
        Map<String, String> answer = answer("Application StoreConsumeProduct purchase_token=tok", result);
        // result carries the consumed token.
        assertEquals("0 tok", answer.get("status_code") + " " + answer.get("result"));
        // Consuming removed the purchase, so history comes back empty.
        assertEquals("[]", answer("Application StoreHistory", "StoreHistoryResult").get("purchase_list"));
    }

    @Test
    public void historyListsTheStorePurchases() throws Exception {
        Map<String, String> answer = answer("Application StoreHistory", "StoreHistoryResult");
        // An empty store still answers status 0 with an empty JSON array.
        assertEquals("0 []", answer.get("status_code") + " " + answer.get("purchase_list"));
        BillingClient.purchases.add(new Purchase(PAID, "sig"));
        String list = answer("Application StoreHistory", "StoreHistoryResult").get("purchase_list");
        JSONObject item = new JSONArray(list).getJSONObject(0);
        // Each history item carries purchase_data in Base64, like the buy result.
        assertEquals(PAID, new String(Base64.decode(item.getString("purchase_data"), 0)));
        assertEquals("gem sig tok GPA.1 t9", item.getString("product_id") + " " + item.getString("data_signature") + " "
                + item.getString("purchase_token") + " " + item.getString("order_id") + " " + item.getString("bridge_trans_id"));
    }

    @Test
    public void productInfoBgListenerAnswersAStoreErrorOnce() {
        BillingHelper billing = MainActivity.getBillingHelper(activity);
        // A disconnected client makes the query fail with -1.
        billing.billingClient.endConnection();
        List<Integer> codes = new ArrayList<Integer>();
        billing.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("gem")).build(),
                new ProductInfoBgListener(billing, (code, result) -> codes.add(code)));
        Start.settle(100);
        // The list holding exactly one -1 after settle shows the listener ran only once.
        assertEquals("[-1]", codes.toString());
    }

    @Test
    public void missingBillingHelperAnswersInternalError() {
        // With no helper, each handler answers -101 at once.
        activity.billingHelper = null;
        new ProductListHandler(activity).onMessage(new HashMap<String, String>());
        new ConsumeProductHandler(activity).onMessage(new HashMap<String, String>());
        new StoreHistoryHandler(activity).onMessage(new HashMap<String, String>());
        for (String result : new String[] {"StoreProductListResult", "StoreConsumeProductResult", "StoreHistoryResult"})
            assertEquals(String.valueOf(BillingHelper.STATUS_INTERNAL_ERROR), Start.await("View", result).params.get("status_code"));
    }
}
