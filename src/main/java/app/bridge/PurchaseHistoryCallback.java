/*
 * Receives the billing helper's purchase history and forwards it to the game as a
 * StoreHistoryResult event. The status code is always sent. When a purchase list is present, it is
 * written as a hand-built JSON array string under purchase_list. The activity is reached through
 * the StoreHistoryHandler that created this callback.
 */
package app.bridge;

import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;

public class PurchaseHistoryCallback implements BillingHelper.HistoryCallback {

    public final StoreHistoryHandler m_handler;

    public PurchaseHistoryCallback(StoreHistoryHandler handler) {
        m_handler = handler;
    }

    @Override
    public void onFinished(Integer code, ArrayList<BillingHelper.PurchaseRecord> purchase_list) {
        HashMap<String, String> output_data = new HashMap<>();
        output_data.put("status_code", String.valueOf(code));
        // A null list means the purchase_list key is left out entirely, whereas an empty list
        // produces the string [].
        if (purchase_list != null) {
            StringBuilder infos = new StringBuilder("[");
            int size = purchase_list.size();
            for (int i = 0; i < size; i++) {
                BillingHelper.PurchaseRecord input_data = purchase_list.get(i);
                // purchase_data is Base64-encoded from its default-charset bytes using
                // Base64.DEFAULT; the other five fields are inserted as they are.
                String temp = String.format("{\"product_id\":\"%s\", \"purchase_data\":\"%s\", \"data_signature\":\"%s\", \"purchase_token\":\"%s\", \"order_id\":\"%s\", \"bridge_trans_id\":\"%s\"}", new Object[]{input_data.productId, Base64.encodeToString(input_data.purchaseData.getBytes(), Base64.DEFAULT), input_data.dataSignature, input_data.purchaseToken, input_data.orderId, input_data.bridgeTransId});
                infos.append(temp);
                // Commas go only between items, so two records produce [{...},{...}].
                if (i < size - 1) {
                    infos.append(",");
                }
            }
            output_data.put("purchase_list", infos.append("]").toString());
        }
        MainActivity activity = m_handler.m_activity;
        GameFragment fragment = MainActivity.getGameFragment(activity);
        if (fragment != null) {
            BaseGLView gl_view = fragment.findMainView();
            if (gl_view != null) {
                gl_view.sendEvent("StoreHistoryResult", output_data);
            }
        }
    }
}
