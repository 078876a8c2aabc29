// Plain stand-in for the Play Billing 1.x client (the registry serves only 4.x, another API): there
// is no store here, so it answers unpaid. Setup succeeds, the three subscriptions are listed with
// the prices below, the history is empty and every purchase flow ends USER_CANCELED.
// Test hook: a test that wants a paid user puts Purchases in ownedPurchases (public static); then
// queryPurchaseHistoryAsync reports them, and launchBillingFlow ends OK with them, whatever SKU it
// was asked for. Reset it to an empty list after the test.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** Response codes of the 1.x API (ints). */
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** What the store owns for this user: empty is unpaid (see the header). */
    public static List<Purchase> ownedPurchases = new ArrayList<>();

    /** The store's price list, by SKU. */
    private static final Map<String, String> PRICES = new LinkedHashMap<>();
    static {
        PRICES.put("one_month_subscription", "$9.99");
        PRICES.put("three_month_subscription", "$24.99");
        PRICES.put("six_month_subscription", "$39.99");
    }

    private final PurchasesUpdatedListener listener;
    /** Answers come later on the main thread, as from the billing service. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            if (PRICES.containsKey(sku)) {
                details.add(new SkuDetails(sku, PRICES.get(sku)));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<Purchase> purchases = new ArrayList<>(ownedPurchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(BillingResponse.OK, purchases);
            }
        });
    }

    /** Returns OK (the flow started); its end goes to the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> purchases = new ArrayList<>(ownedPurchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchases.isEmpty()) {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                } else {
                    listener.onPurchasesUpdated(BillingResponse.OK, purchases);
                }
            }
        });
        return BillingResponse.OK;
    }
}
