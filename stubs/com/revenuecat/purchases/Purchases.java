// Stand-in for RevenueCat: answers unpaid. The products asked for are listed from the billing catalogue, the file
// named by -Dbilling.catalogue (stubs/billing/products.json: id productId:basePlanId, period, price, currency), a
// purchase never completes (it ends as cancelled), no entitlement is active.
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.GetStoreProductsCallback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;
import com.revenuecat.purchases.models.StoreProduct;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Period;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    // A subscription is asked for by its product id and listed once per base plan, as productId:basePlanId.
    public void getProducts(List<String> productIds, GetStoreProductsCallback callback) {
        List<StoreProduct> products = new ArrayList<>();
        try {
            JSONArray catalogue = new JSONArray(new String(
                    Files.readAllBytes(Paths.get(System.getProperty("billing.catalogue"))), StandardCharsets.UTF_8));
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject entry = catalogue.getJSONObject(i);
                String id = entry.getString("id");
                if (productIds.contains(id.split(":")[0])) {
                    products.add(new StoreProduct(id, Period.parse(entry.getString("period")),
                            new BigDecimal(entry.getString("price")), Currency.getInstance(entry.getString("currency"))));
                }
            }
        } catch (IOException | JSONException e) {
            mainHandler.post(() -> callback.onError(new PurchasesError("Product catalogue unreadable: " + e)));
            return;
        }
        mainHandler.post(() -> callback.onReceived(products));
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        mainHandler.post(() -> callback.onError(new PurchasesError("Purchase was cancelled."), true));
    }
}
