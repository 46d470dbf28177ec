// Stand-in for RevenueCat: what a purchase is asked for.
package com.revenuecat.purchases;

import android.app.Activity;

import com.revenuecat.purchases.models.StoreProduct;

public final class PurchaseParams {
    private PurchaseParams() {
    }

    public static final class Builder {
        public Builder(Activity activity, StoreProduct storeProduct) {
        }

        public PurchaseParams build() {
            return new PurchaseParams();
        }
    }
}
