package analytics;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calvotor.style.daguerre.activity.BaseEditActivity;

import edit.ItemCallback;
import effects.VideoEffect;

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

    /** Binds a list's items again, for a changed lock state. */
    public static void refreshAdapter(RecyclerView.Adapter adapter) {
        adapter.notifyDataSetChanged();
    }

    /**
     * After a pro purchase: the item whose index the purchase was made for (payload), now
     * unlocked, is logged under its resource kind and handed to the callback.
     */
    public static void applyUnlockedItems(BaseEditActivity activity, VideoEffect[] items, Object payload, String resource, ItemCallback callback) {
        if (payload instanceof Integer && (Integer) payload >= 0 && (Integer) payload < items.length) {
            int index = (Integer) payload;
            if (items[index].isUnlocked()) {
                logEvent(FirebaseAnalytics.getInstance(activity), "pro_unlock", "res", resource, "index", String.valueOf(index));
                callback.onAdRewarded(items[index], index, false);
            }
        }
    }
}
