/*
 * Handles the four buttons of the pro promo screen, with one listener per button chosen by id.
 * Subscribing buys the checked plan through RevenueCat's shared Purchases instance. Only a
 * completed purchase posts PRO_SUB_PURCHASED and closes the screen.
 */
package listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;

import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.ProPromoActivity;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import event.EventTracker;
import event.EventType;

/**
 * Promo screen clicks: 0 close, 1 subscribe to the checked plan, 2 terms of use, 3 privacy policy.
 */
public final class PromoClickListener implements View.OnClickListener {
    public final ProPromoActivity activity;
    public final int id;

    public PromoClickListener(ProPromoActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (id) {
            case 0:
                activity.finish();
                break;
            case 1:
                // The checked plan's button carries its StoreProduct as tag.
                RadioGroup plans = activity.findViewById(R.id.plan_list);
                // Needs a checked plan whose button tag is a StoreProduct; the cast fails on any
                // other tag.
                StoreProduct product = (StoreProduct) activity.findViewById(plans.getCheckedRadioButtonId()).getTag();
                // The purchase flow runs with the activity, and its result arrives later in the
                // callback below.
                Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(activity, product).build(),
                        new PurchaseCallback() {
                            @Override
                            public void onCompleted(StoreTransaction storeTransaction, CustomerInfo customerInfo) {
                                // The event is posted with a null extra, and then the screen
                                // closes.
                                EventTracker.Holder.instance.post(activity, EventType.PRO_SUB_PURCHASED, null);
                                activity.finish();
                            }

                            // A failed or cancelled purchase changes nothing: the promo stays open
                            // with the plan still checked.
                            @Override
                            public void onError(PurchasesError error, boolean userCancelled) {
                            }
                        });
                break;
            case 2:
                // Each link opens the URL from a string resource in whatever app handles
                // ACTION_VIEW for it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.terms_of_use_url))));
                break;
            case 3:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
                break;
            default:
                break;
        }
    }
}
