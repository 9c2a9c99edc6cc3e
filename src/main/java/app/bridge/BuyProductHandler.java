/*
 * Bridges a StoreBuyProduct request to the billing helper and sends the outcome as a
 * StoreBuyProductResult event to the game's main GL view. onMessage starts the purchase with this
 * handler as the callback, and onFinished turns the status and purchase fields into the string map
 * the event carries.
 */
package app.bridge;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class BuyProductHandler implements RPC.MapListener, BillingHelper.HistoryCallback {

    public final MainActivity activity;

    public BuyProductHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        // The request must carry product_id.
        MainActivity.getBillingHelper(activity).buyProduct(input_data.get("product_id"), this);
    }

    @Override
    public void onFinished(Integer code, ArrayList<BillingHelper.PurchaseRecord> purchase_list) {
        HashMap<String, String> output_data = new HashMap<>();
        output_data.put("status_code", String.valueOf(code));
        // Only the first record is sent; with no list, the event carries status_code alone.
        if (purchase_list != null) {
            BillingHelper.PurchaseRecord purchase = purchase_list.get(0);
            output_data.put("product_id", purchase.productId);
            // Base64 DEFAULT can break long output into lines, so the receiver must decode the
            // value, not read it raw.
            output_data.put("purchase_data", Base64.encodeToString(purchase.purchaseData.getBytes(), Base64.DEFAULT));
            output_data.put("data_signature", purchase.dataSignature);
            output_data.put("purchase_token", purchase.purchaseToken);
            output_data.put("order_id", purchase.orderId);
            output_data.put("bridge_trans_id", purchase.bridgeTransId);
        }
        GameFragment fragment = MainActivity.getGameFragment(activity);
        // If the fragment or its view is gone, the result is dropped.
        if (fragment != null) {
            BaseGLView gl_view = fragment.findMainView();
            if (gl_view != null) {
                gl_view.sendEvent("StoreBuyProductResult", output_data);
            }
        }
    }
}
