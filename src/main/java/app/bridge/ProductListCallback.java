/*
 * Forwards a billing result to the game as a "StoreProductListResult" event whose map holds the
 * status code as text and the product list JSON.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;

public class ProductListCallback implements BillingHelper.BillingResultListener {

    public final ProductListHandler owner;

    public ProductListCallback(ProductListHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(final Integer resultCode, final String productList) {
        HashMap<String, String> map = new HashMap<>();
        // String.valueOf turns a null code into the text "null".
        map.put("status_code", String.valueOf(resultCode));
        map.put("product_list", productList);

        // If the activity has no game fragment, or the fragment has no view, the result is
        // dropped.
        GameFragment fragment = MainActivity.getGameFragment(this.owner.activity);
        if (fragment != null) {
            BaseGLView view = fragment.findMainView();
            if (view != null) {
                view.sendEvent("StoreProductListResult", map);
            }
        }
    }
}
