// Stand-in for RevenueCat: an unpaid customer, with no active entitlement.
package com.revenuecat.purchases;

public final class CustomerInfo {
    private final EntitlementInfos entitlements = new EntitlementInfos();

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
