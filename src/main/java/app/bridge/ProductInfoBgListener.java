/*
 * Turns a billing library product-details response into a JSON product list and hands it to a
 * BillingHelper.BillingResultListener once per response. A failed response passes its own code
 * along with "[]". On success, the raw JSON of each SkuDetails is parsed, and the collected
 * objects are built into the list by BillingHelper.buildProductListJson.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoBgListener implements SkuDetailsResponseListener {

    public final BillingHelper billing;
    public final BillingHelper.BillingResultListener listener;

    public ProductInfoBgListener(
        BillingHelper billing,
        BillingHelper.BillingResultListener resultListener
    ) {
        this.billing = billing;
        this.listener = resultListener;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        int result_code = result.getResponseCode();
        String message = "";

        String result_string = "[]";

        // The failing response code is passed through unchanged with an empty list.
        if (result_code != BillingHelper.successCode) {
            this.listener.onFinished(result_code, result_string);
            return;
        }

        final String[] keys = {
            "productId", "type", "price", "title", "description",
            "price_amount_micros", "price_currency_code"
        };

        ArrayList<JSONObject> values = null;

        int index = 0;

        // An empty details list leaves values null, so the listener receives the success code with
        // "[]".
        if (details.size() > 0) {
            values = new ArrayList<>();

            for (SkuDetails d : details) {
                JSONObject jo = null;
                try {
                    jo = new JSONObject(d.getOriginalJson());
                } catch (JSONException e) {
                    e.printStackTrace();

                    // A single unparseable entry ends the whole response with parseErrorCode and
                    // "[]", discarding the products already parsed.
                    this.listener.onFinished(BillingHelper.parseErrorCode, result_string);
                    return;
                }

                values.add(jo);

                for (int i = 0; i < keys.length; i++) {
                    String value = null;

                    try {
                        value = jo.getString(keys[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                message += ("" + index + keys[i] + " = " + value);
                }
                index += 1;
            }
        }
        if (values != null) {
            result_string = BillingHelper.buildProductListJson(this.billing, values);
        }

        message = "GetProductInfoBg send string = " + result_string;

        this.listener.onFinished(BillingHelper.successCode, result_string);
    }
}
