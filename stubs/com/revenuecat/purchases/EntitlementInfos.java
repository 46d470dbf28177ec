// Stand-in for RevenueCat: the entitlements of an unpaid customer, none of them active.
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.Map;

public final class EntitlementInfos {
    public Map<String, EntitlementInfo> getActive() {
        return Collections.emptyMap();
    }
}
