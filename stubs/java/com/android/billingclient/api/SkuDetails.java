// Stand-in for Google Play Billing (com.android.billingclient:billing), only what GooglePayManager calls.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
