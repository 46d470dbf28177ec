// Stand-in for RevenueCat: a product listed under the id asked for, priced at zero.
package com.revenuecat.purchases.models;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class StoreProduct {
    private final String id;

    public StoreProduct(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Price getPrice() {
        return pricePerMonth(Locale.getDefault());
    }

    // A zero price is zero for any period, so the monthly share is the price itself.
    public Price pricePerMonth(Locale locale) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(Currency.getInstance("USD"));
        return new Price(format.format(0));
    }
}
