package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.e1_2;
import androidx.media3.common.w0_2;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;
import com.google.common.collect.ImmutableList;
import com.calvotor.style.daguerre.activity.MainActivity;
import com.calvotor.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import app.display.JsonCallback;
import app.display.JsonUtils;
import app.event.task.DispatchRunnable;
import app.sticker.StickerFeed;
import captions.SeiReader;
import codec.CodecInfo;
import codec.CodecScorer;
import codec.CodecUtil;
import compat.ContentInfoWrapper;
import container.SeiMessageSink;
import extractor.StreamExtractor;
import input.InputContentInfoCompat;
import listing.ListEntry;
import tracks.SelectionParameters;
import tracks.TrackEntry;
import tracks.TrackEntryFactory;
import ui.ConsentDismissListener;
import ui.ConsentHost;
import ui.FrameBinder;
import util.ParsableBytes;
import util.ValueConsumer;
import viewcompat.ContentBuilderApi31;
import views.SelectionMarker;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdapterCallbacks implements CodecScorer, JsonCallback, SeiMessageSink, TrackEntryFactory, FrameBinder, ValueConsumer, UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final Object target;

    public AdapterCallbacks(Object target) {
        this.target = target;
    }

    @Override
    public ImmutableList createTracks(int adaptiveSupport, w0_2 trackGroup, int[] tunnelingSupport) {
        var sourceGroup = (SelectionParameters) this.target;
        var builder = ImmutableList.builder();
        for (int i = 0; i < trackGroup.a; i++) {
            builder.add(new TrackEntry(adaptiveSupport, trackGroup, i, sourceGroup, tunnelingSupport[i]));
        }
        return builder.build();
    }

    @Override
    public void accept(Object value) {
        ((ImmutableList.Builder) this.target).add((ListEntry) value);
    }

    @Override
    public int matchScore(Object format) {
        var targetFormat = (androidx.media3.common.s_2) this.target;
        var dimensional = (CodecInfo) format;
        if (!dimensional.mimeType.equals(targetFormat.n) && !dimensional.mimeType.equals(CodecUtil.alternativeMimeType(targetFormat))) {
            return 0;
        }
        return (dimensional.isProfileSupported(targetFormat, false) && dimensional.isFormatCompatible(targetFormat)) ? 1 : 0;
    }

    @Override
    public void updateVisibility(FrameLayout container) {
        var activity = (MainActivity) this.target;
        var assetBundle = activity.assetBundle;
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
            requester.reachedEnd = (startOffset + chunkSize) >= totalContent;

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
            requester.loadedCount += dataArray.length();
            resolvedError = error;
        } catch (JSONException e) {
            resolvedError = (error != null) ? error : e;
        }

        requester.pendingRequest = null;
        requester.lastError = resolvedError;

        new Handler(requester.context.getMainLooper())
            .post(new DispatchRunnable(requester, resolvedError, 7));
    }

    @Override
    public void dispatchEvent(long timestamp, ParsableBytes data) {
        var handler = ((StreamExtractor) this.target).captionOutputs;
        SeiReader.consume(timestamp, data, handler);
    }

    public boolean commitContent(InputContentInfoCompat content, int flags, Bundle opts) {
        var editText = (AppCompatEditText) this.target;
        boolean hasPermissionFlag = Build.VERSION.SDK_INT >= 25;
        // flag bit 1 asks for a permission grant before the content is read
        if (hasPermissionFlag && (flags & 1) != 0) {
            try {
                ((ContentInfoWrapper) content.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            var inputContentInfo = (Parcelable) ((ContentInfoWrapper) content.impl).unwrap();
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }

        var infoWrapper = (ContentInfoWrapper) content.impl;
        var clipData = new ClipData(infoWrapper.getDescription(), new ClipData.Item(infoWrapper.getContentUri()));

        androidx.core.view.e builderWrapper;
        if (Build.VERSION.SDK_INT >= 31) {
            builderWrapper = new ContentBuilderApi31(clipData, 2);
        } else {
            var d = new androidx.core.view.f_2();
            d.c = clipData;
            d.d = 2;
            builderWrapper = d;
        }

        builderWrapper.a(infoWrapper.getLinkUri());
        builderWrapper.setExtras(opts);

        return e1_2.o(editText, builderWrapper.build()) == null;
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        Reference reference = (WeakReference) this.target;
        DaguerreApp application = DaguerreApp.instance;
        var activityRef = (Activity) reference.get();
        if (activityRef == null) {
            return;
        }

        var mainActivity = (MainActivity) (ConsentHost) activityRef;
        if (form != null) {
            form.show(mainActivity, new ConsentDismissListener(mainActivity));
        }
    }
}
