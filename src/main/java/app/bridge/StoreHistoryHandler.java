/*
 * Starts a purchase history query when the native RPC layer asks for one. With no billing helper
 * it replies at once with an internal-error StoreHistoryResult. Otherwise it passes a
 * PurchaseHistoryCallback and a HistoryFailureHandler to the helper, and those report back later
 * through this handler's activity.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;
import jp.co.mellenex.fw.RPC;

public class StoreHistoryHandler implements RPC.MapListener {

    public final MainActivity m_activity;

    public StoreHistoryHandler(MainActivity activity) {
        m_activity = activity;
    }

    @Override
    public void onMessage(HashMap<String, String> map) {
        if (MainActivity.getBillingHelper(m_activity) == null) {
            HashMap<String, String> output_data = new HashMap();
            output_data.put("status_code", String.valueOf(BillingHelper.STATUS_INTERNAL_ERROR));
            GameFragment fragment = MainActivity.getGameFragment(m_activity);
            if (fragment != null) {
                BaseGLView gl_view = fragment.findMainView();
                if (gl_view != null) {
                    gl_view.sendEvent("StoreHistoryResult", output_data);
                    return;
                }
                return;
            }
            return;
        }

        HistoryFailureHandler failure_callback = new HistoryFailureHandler(this);
        PurchaseHistoryCallback result_listener = new PurchaseHistoryCallback(this);
        BillingHelper helper = MainActivity.getBillingHelper(m_activity);
        helper.queryHistory(result_listener, failure_callback);
    }
}
