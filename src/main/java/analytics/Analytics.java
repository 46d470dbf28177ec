package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class Analytics {
    /**
     * Logs name with keyValues read as key, value, key, value...; an odd last key is dropped.
     */
    public static void logEvent(FirebaseAnalytics analytics, String name, String... keyValues) {
        Bundle params = new Bundle();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.putString(keyValues[i], keyValues[i + 1]);
        }
        analytics.logEvent(name, params);
    }
}
