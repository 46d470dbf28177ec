/*
 * One object stands in for several callback interfaces. Each method casts the single target to the
 * type its own role needs, so an instance only works through the interface that matches what it
 * was built with. The methods build per-track entries for a track group, score a codec against a
 * media format, pass SEI payloads on to caption outputs, or wrap content from a keyboard as a
 * ClipData payload for an edit text.
 */
package app.core;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.e1_2;
import androidx.media3.common.w0_2;
import com.google.common.collect.ImmutableList;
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
import util.ParsableBytes;
import util.ValueConsumer;
import viewcompat.ContentBuilderApi31;

/**
 * The library callbacks (media3 track selection, codec scoring and SEI reading; androidx.core content
 * commit) of AdapterCallbacks' lambda group: the real libraries run their own. Not built; the app callbacks
 * (picker marker, sticker feed page, consent form) stay in AdapterCallbacks.
 */
public final class AdapterCallbacksLibrary implements CodecScorer, JsonCallback, SeiMessageSink, TrackEntryFactory, FrameBinder, ValueConsumer, UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    /**
     * Its type decides which method may be called; the cast in any other method throws
     * ClassCastException.
     */
    public final Object target;

    public AdapterCallbacksLibrary(Object target) {
        this.target = target;
    }

    @Override
    public ImmutableList createTracks(int adaptiveSupport, w0_2 trackGroup, int[] tunnelingSupport) {
        var sourceGroup = (SelectionParameters) this.target;
        var builder = ImmutableList.builder();
        // Runs over the indexes below trackGroup.a, so tunnelingSupport needs at least that many
        // entries, one per index.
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
        // Scores 0 unless the codec's mimeType equals targetFormat.n or the alternative type that
        // CodecUtil gives for the format.
        if (!dimensional.mimeType.equals(targetFormat.n) && !dimensional.mimeType.equals(CodecUtil.alternativeMimeType(targetFormat))) {
            return 0;
        }
        // A matching mime type is not enough on its own: a codec of the right type that fails the
        // profile check still scores 0.
        return (dimensional.isProfileSupported(targetFormat, false) && dimensional.isFormatCompatible(targetFormat)) ? 1 : 0;
    }

    @Override
    public void dispatchEvent(long timestamp, ParsableBytes data) {
        var handler = ((StreamExtractor) this.target).captionOutputs;
        SeiReader.consume(timestamp, data, handler);
    }

    public boolean commitContent(InputContentInfoCompat content, int flags, Bundle opts) {
        var editText = (AppCompatEditText) this.target;
        // Below API 25 the permission bit is ignored and the opts bundle is passed on unchanged.
        boolean hasPermissionFlag = Build.VERSION.SDK_INT >= 25;
        // flag bit 1 asks for a permission grant before the content is read
        if (hasPermissionFlag && (flags & 1) != 0) {
            try {
                ((ContentInfoWrapper) content.impl).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // A failed grant refuses the whole commit, so nothing is inserted.
                return false;
            }
            var inputContentInfo = (Parcelable) ((ContentInfoWrapper) content.impl).unwrap();
            // The caller's bundle is copied rather than changed, and a null one is replaced by an
            // empty Bundle.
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
            // Both paths mark the payload with source value 2; API 31 and up use the
            // platform-backed builder.
            builderWrapper = new ContentBuilderApi31(clipData, 2);
        } else {
            var d = new androidx.core.view.f_2();
            d.c = clipData;
            d.d = 2;
            builderWrapper = d;
        }

        builderWrapper.a(infoWrapper.getLinkUri());
        builderWrapper.setExtras(opts);

        // Reports success only when e1_2.o returns null for the built payload.
        return e1_2.o(editText, builderWrapper.build()) == null;
    }
}
