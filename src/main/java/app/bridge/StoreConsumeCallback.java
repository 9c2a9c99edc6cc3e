/*
 * Receives the billing helper's consume result and relays it to the game as a
 * StoreConsumeProductResult event. This is the same event ConsumeProductHandler uses for its early
 * errors. The status code is always included, and result is included only when it is non-null. The
 * reply is dropped if the game fragment or its GL view is unavailable.
 */
package app.bridge;

import java.util.HashMap;

import jp.co.mellenex.abyss.MainActivity;
import jp.co.mellenex.fw.BaseGLView;

public class StoreConsumeCallback implements BillingHelper.BillingResultListener {

    public final ConsumeProductHandler m_handler;

    public StoreConsumeCallback(ConsumeProductHandler handler) {
        m_handler = handler;
    }

    @Override
    public void onFinished(Integer code, String result) {
        HashMap<String, String> output_data = new HashMap();
        output_data.put("status_code", String.valueOf(code));
        if (result != null) {
            output_data.put("result", result);
        }
        MainActivity activity = m_handler.m_activity;
        GameFragment fragment = MainActivity.getGameFragment(activity);
        if (fragment != null) {
            BaseGLView gl_view = fragment.findMainView();
            if (gl_view != null) {
                gl_view.sendEvent("StoreConsumeProductResult", output_data);
            }
        }
    }
}
