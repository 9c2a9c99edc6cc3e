// Stand-in for Google Play Billing's BillingClientStateListener (the startConnection listener).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
