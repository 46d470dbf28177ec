// Stand-in for RevenueCat: a completed purchase; the stand-in never makes one.
package com.revenuecat.purchases.models;

public final class StoreTransaction {
    private StoreTransaction() {
    }
}
