/*
 * Routes three unrelated callbacks through one class, and each casts the shared target field to
 * the type it needs: a MainActivity for selection marking, a StickerFeed for parsing a paged JSON
 * sticker response, and a WeakReference to an activity for showing a loaded consent form. An
 * instance therefore serves only the callback that matches its target, and the other two throw
 * ClassCastException. The JSON path updates the feed's ids, paging flags and error, then posts a
 * DispatchRunnable to the main thread.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;
import com.calvotor.style.daguerre.activity.MainActivity;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import app.display.JsonCallback;
import app.display.JsonUtils;
import app.event.task.DispatchRunnable;
import app.sticker.StickerFeed;
import ui.ConsentDismissListener;
import ui.ConsentHost;
import ui.FrameBinder;
import views.SelectionMarker;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdapterCallbacks implements JsonCallback, FrameBinder, UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    /**
     * Typed as Object because its runtime type depends on which callback this instance serves.
     */
    public final Object target;

    public AdapterCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public void updateVisibility(FrameLayout container) {
        var activity = (MainActivity) this.target;
        var assetBundle = activity.assetBundle;
        // The container's tag must hold a PhotoAsset, and its presence in the bundle decides
        // whether the marker shows as selected.
        var photoAsset = (PhotoAsset) container.getTag();
        boolean hasAsset = assetBundle.assets.contains(photoAsset);
        SelectionMarker.mark(container, hasAsset);
    }

    @Override
    public void onJsonResult(JSONObject data, Exception error) {
        var requester = (StickerFeed) this.target;
        var collectedIds = requester.items;

        JSONObject response = (JSONObject) data;
        int totalContent = 0;
        Exception resolvedError;

        try {
            JsonUtils.requireKeys(response, StickerFeed.REQUIRED_KEYS);
            var meta = response.getJSONObject("meta");
            int statusCode = meta.getInt("status");
            if (statusCode != 200) {
                throw new JSONException("invalid response status code " + statusCode);
            }

            var pagination = response.getJSONObject("pagination");
            totalContent = pagination.optInt("total_count");

            // a zero total for the first category falls back to 1700
            String[] editorFilters = StickerFeed.CATEGORIES;
            if (editorFilters[0].equals(requester.category) && totalContent == 0) {
                totalContent = 1700;
            }

            int chunkSize = pagination.optInt("count");
            int startOffset = pagination.optInt("offset");
            // For example, offset 0 and count 25 against a total of 1700 gives 25 >= 1700, which
            // is false, so more pages remain.
            requester.reachedEnd = (startOffset + chunkSize) >= totalContent;

            // A page at offset 0 starts a fresh load, so ids from earlier pages are dropped before
            // this page's ids are added.
            if (startOffset == 0) {
                collectedIds.clear();
            }

            var dataArray = response.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                var item = dataArray.optJSONObject(i);
                String idToken = (String) JsonUtils.readItem(item);
                if (idToken != null && !idToken.isEmpty()) {
                    collectedIds.add(idToken);
                }
            }
            // Counts every entry in the page, including entries skipped for a null or empty id.
            requester.loadedCount += dataArray.length();
            resolvedError = error;
        } catch (JSONException e) {
            // An error passed in by the caller takes precedence over the parse failure.
            resolvedError = (error != null) ? error : e;
        }

        requester.pendingRequest = null;
        requester.lastError = resolvedError;

        // The feed fields are set before posting, so the runnable on the main looper sees their
        // final values.
        new Handler(requester.context.getMainLooper())
            .post(new DispatchRunnable(requester, resolvedError, 7));
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        Reference reference = (WeakReference) this.target;
        DaguerreApp application = DaguerreApp.instance;
        var activityRef = (Activity) reference.get();
        // The activity may have been collected while the form loaded, and in that case nothing is
        // shown.
        if (activityRef == null) {
            return;
        }

        var mainActivity = (MainActivity) (ConsentHost) activityRef;
        if (form != null) {
            form.show(mainActivity, new ConsentDismissListener(mainActivity));
        }
    }
}
