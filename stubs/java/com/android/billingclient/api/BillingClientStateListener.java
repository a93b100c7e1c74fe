// Stand-in for Google Play Billing (com.android.billingclient:billing), only what GooglePayManager calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
