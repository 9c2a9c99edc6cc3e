/*
 * Receives the billing client's setup-finished and disconnect callbacks for a BillingHelper; both
 * handlers are empty, so neither event changes any state.
 */
package app.bridge;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;


public class BillingSetupListener implements BillingClientStateListener {

    public final BillingHelper helper;

    public BillingSetupListener(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
