/*
 * Handles a consume request that arrives from the native RPC layer as a string map. It first
 * checks that the activity has a billing helper and that the request carries a purchase_token. If
 * either is missing, it replies at once with a StoreConsumeProductResult event that carries an
 * error status code. Otherwise it passes the token to the billing helper with a result listener
 * and a failure handler, and both of those hold this handler so they can reach the activity later.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class ConsumeProductHandler implements RPC.MapListener {

    public final MainActivity m_activity;

    public ConsumeProductHandler(MainActivity activity) {
        m_activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> input_data) {
        // Without a billing helper nothing can be consumed, so the internal-error status is sent.
        // If the game fragment or its GL view is unavailable, the reply is dropped without notice.
        if (MainActivity.getBillingHelper(m_activity) == null) {
            HashMap<String, String> output_data = new HashMap();
            output_data.put("status_code", String.valueOf(BillingHelper.STATUS_INTERNAL_ERROR));
            GameFragment fragment = MainActivity.getGameFragment(m_activity);
            if (fragment != null) {
                BaseGLView gl_view = fragment.findMainView();
                if (gl_view != null) {
                    gl_view.sendEvent("StoreConsumeProductResult", output_data);
                    return;
                }
                return;
            }
            return;
        }

        ConsumeFailureHandler failure_callback;
        StoreConsumeCallback result_listener;
        // A missing token is reported as an illegal-state error rather than an internal one, so
        // the game can tell the two failures apart.
        if (!input_data.containsKey("purchase_token")) {
            HashMap<String, String> output_data = new HashMap();
            output_data.put("status_code", String.valueOf(BillingHelper.STATUS_ILLEGAL_STATE_ERROR));
            GameFragment fragment = MainActivity.getGameFragment(m_activity);
            if (fragment != null) {
                BaseGLView gl_view = fragment.findMainView();
                if (gl_view != null) {
                    gl_view.sendEvent("StoreConsumeProductResult", output_data);
                    return;
                }
                return;
            }
            return;
        }

        failure_callback = new ConsumeFailureHandler(this);
        result_listener = new StoreConsumeCallback(this);
        BillingHelper helper = MainActivity.getBillingHelper(m_activity);
        String purchase_token = input_data.get("purchase_token");
        // No reply is sent here; StoreConsumeCallback posts it once billing finishes.
        helper.consumeProduct(purchase_token, result_listener, failure_callback);
    }
}
