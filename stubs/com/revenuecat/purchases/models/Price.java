// Stand-in for RevenueCat: a price as shown to the user.
package com.revenuecat.purchases.models;

public final class Price {
    private final String formatted;

    public Price(String formatted) {
        this.formatted = formatted;
    }

    public String getFormatted() {
        return formatted;
    }
}
