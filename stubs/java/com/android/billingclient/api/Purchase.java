// Plain stand-in for Play Billing 1.x: one owned SKU and its purchase token. Tests make these for
// BillingClient.ownedPurchases.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
