// Plain stand-in for Play Billing 1.x: told when the (stand-in) billing service is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int billingResponseCode);

    void onBillingServiceDisconnected();
}
