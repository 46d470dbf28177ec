// Stand-in for RevenueCat: a product of the billing catalogue (stubs/billing/products.json), as the store reports
// it: a subscription's id is productId:basePlanId, with its billing period and price.
package com.revenuecat.purchases.models;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.time.Period;
import java.util.Currency;
import java.util.Locale;

public final class StoreProduct {
    private final String id;
    private final Period period;
    private final BigDecimal price;
    private final Currency currency;

    public StoreProduct(String id, Period period, BigDecimal price, Currency currency) {
        this.id = id;
        this.period = period;
        this.price = price;
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public Price getPrice() {
        return format(price, Locale.getDefault());
    }

    // The price shared out over the months of the billing period.
    public Price pricePerMonth(Locale locale) {
        return format(price.divide(BigDecimal.valueOf(period.toTotalMonths()), 2, RoundingMode.HALF_UP), locale);
    }

    private Price format(BigDecimal amount, Locale locale) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(currency);
        return new Price(format.format(amount));
    }
}
