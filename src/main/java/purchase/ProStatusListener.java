/*
 * On each customer update it writes the product id and expiration of an active entitlement to
 * shared preferences and to DeviceSupport.values under pro_sub and pro_expiration. With no active
 * entitlement, pro_sub becomes empty and pro_expiration is removed from both stores.
 */
package purchase;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.interfaces.UpdatedCustomerInfoListener;
import com.calvotor.style.daguerre.application.DaguerreApp;

import java.util.Date;

import util.DeviceSupport;

/**
 * Keeps pro_sub and pro_expiration in step with the subscriptions the store reports active.
 */
public final class ProStatusListener implements UpdatedCustomerInfoListener {
    public final DaguerreApp app;

    public ProStatusListener(DaguerreApp app) {
        this.app = app;
    }

    @Override
    public void onReceived(@NonNull CustomerInfo customerInfo) {
        // Stays empty when nothing is active, and is then written as an empty string rather than
        // removed.
        String sub = "";
        Long expiration = null;
        // With several active entitlements each pass overwrites the last, so the final one in the
        // map's iteration order wins.
        for (EntitlementInfo info : customerInfo.getEntitlements().getActive().values()) {
            sub = info.getProductIdentifier();
            Date date = info.getExpirationDate();
            // An entitlement with no expiration date is stored as Long.MAX_VALUE.
            expiration = date == null ? Long.MAX_VALUE : date.getTime();
        }
        SharedPreferences.Editor editor = app.getSharedPreferences(DeviceSupport.prefsName, Context.MODE_PRIVATE)
                .edit().putString("pro_sub", sub);
        DeviceSupport.values.put("pro_sub", sub);
        // Null only when no entitlement was active.
        if (expiration != null) {
            editor.putLong("pro_expiration", expiration);
            DeviceSupport.values.put("pro_expiration", expiration);
        } else {
            editor.remove("pro_expiration");
            DeviceSupport.values.remove("pro_expiration");
        }
        // apply writes the preferences in the background, while the in-memory map above is already
        // updated.
        editor.apply();
    }
}
