// Plain stand-in for Play Billing 1.x: the SKUs whose details are asked for.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
