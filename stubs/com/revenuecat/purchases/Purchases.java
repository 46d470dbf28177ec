// Stand-in for RevenueCat: answers unpaid. Products are listed, a purchase never completes, no entitlement is active.
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.ArrayList;
import java.util.List;

public final class Purchases {
    private static Purchases sharedInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Purchases() {
    }

    public static synchronized Purchases configure(PurchasesConfiguration configuration) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static synchronized Purchases getSharedInstance() {
        return sharedInstance;
    }

    // The customer info never changes, so the listener hears it once.
    public void setUpdatedCustomerInfoListener(UpdatedCustomerInfoListener listener) {
        mainHandler.post(() -> listener.onReceived(new CustomerInfo()));
    }

    public void getProducts(List<String> productIds, GetStoreProductsCallback callback) {
        List<StoreProduct> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(new StoreProduct(productId));
        }
        mainHandler.post(() -> callback.onReceived(products));
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        mainHandler.post(() -> callback.onError(new PurchasesError("Purchase was cancelled."), true));
    }
}
