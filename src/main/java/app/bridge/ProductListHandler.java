/*
 * Turns a StoreProductList request into a product query on the billing helper, or answers
 * StoreProductListResult at once with an internal error when no helper exists. The query's result
 * goes back through ProductListCallback.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class ProductListHandler implements RPC.MapListener {

    public final MainActivity activity;

    public ProductListHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        // Without a helper the answer carries only status_code -101.
        if (MainActivity.getBillingHelper(activity) == null) {
            HashMap<String, String> output_data = new HashMap<>();
            output_data.put("status_code", String.valueOf(BillingHelper.STATUS_INTERNAL_ERROR));
            GameFragment fragment = MainActivity.getGameFragment(activity);
            if (fragment != null) {
                BaseGLView gl_view = fragment.findMainView();
                if (gl_view != null) {
                    gl_view.sendEvent("StoreProductListResult", output_data);
                }
            }
            return;
        }

        ArrayList<String> product_ids = new ArrayList<>();
        // Ids are read from product_id_0, product_id_1 and on until the first missing index; e.g.
        // keys _0 and _2 give only the first id.
        for (int i = 0; input_data.containsKey("product_id_" + i); i++) {
            product_ids.add(input_data.get("product_id_" + i));
        }
        MainActivity.getBillingHelper(activity).queryProducts(product_ids, new ProductListCallback(this), new NoOpBillingCallback(this));
    }
}
