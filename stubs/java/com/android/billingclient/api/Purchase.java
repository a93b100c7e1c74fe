// Stand-in for Google Play Billing (com.android.billingclient:billing), only what GooglePayManager calls.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
