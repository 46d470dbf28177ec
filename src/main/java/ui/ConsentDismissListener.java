/*
 * Runs when the consent form closes and starts the app's ad setup only when the consent
 * information now allows ad requests. The error argument is not inspected, so a form that closed
 * with an error still starts ads if consent permits them.
 */
package ui;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.calvotor.style.daguerre.activity.MainActivity;

/**
 * After the consent form closes, ads start when the answer allows them.
 */
public final class ConsentDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final MainActivity activity;

    public ConsentDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentFormDismissed(FormError error) {
        if (UserMessagingPlatform.getConsentInformation(activity).canRequestAds()) {
            activity.getDaguerreApp().initializeAdsAsync();
        }
    }
}
