// Stand-in for RevenueCat: one entitlement; the stand-in never grants one.
package com.revenuecat.purchases;

import java.util.Date;

public interface EntitlementInfo {
    String getProductIdentifier();

    Date getExpirationDate();
}
