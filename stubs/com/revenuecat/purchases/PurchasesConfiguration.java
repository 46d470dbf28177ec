// Stand-in for RevenueCat: the configuration; the stand-in checks no key, so it keeps none.
package com.revenuecat.purchases;

import android.content.Context;

public final class PurchasesConfiguration {
    private PurchasesConfiguration() {
    }

    public static final class Builder {
        public Builder(Context context, String apiKey) {
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration();
        }
    }
}
