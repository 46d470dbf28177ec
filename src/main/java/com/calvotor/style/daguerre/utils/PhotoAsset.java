package com.calvotor.style.daguerre.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;

import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.model.FilterParams;
import com.calvotor.style.daguerre.widget.ThumbnailCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.display.PlaceInfo;
import app.style.StyleDescriptor;
import app.style.StyleThumbnailTask;
import effectstack.EffectNode;
import effectstack.EffectRenderer;
import effectstack.EffectStack;
import filters.FilterTypes;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import stylerender.StyleRenderer;

/** A photo or video from the device's media store */
public class PhotoAsset implements Parcelable {
    public static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    public static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    public Uri uri;
    public int type;
    public float width;
    public float height;
    /** Length in milliseconds, 0 for images */
    public long duration;
    /** When it was taken, in milliseconds */
    public long dateTaken;
    /** Where it was taken: null until looked up, NO_LOCATION when it has none */
    public Location location;

    /** A place by its GPS coordinates */
    public static final class Location {
        public final double latitude;
        public final double longitude;

        public Location(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static final Location NO_LOCATION = new Location(0, 0);

    public PhotoAsset(Uri uri, int type, float width, float height, long duration) {
        this.uri = uri;
        this.type = type;
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    /** The file path of a file uri, else null */
    public String getPath() {
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** Takes the date and place that the metadata tells */
    public void setPlaceInfo(PlaceInfo info) {
        if (info.dateTaken != 0) {
            dateTaken = info.dateTaken;
        }
        location = info.location;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public CGSize getSize() {
        return new CGSize(width, height);
    }

    /** Reads the width and height from the file when they are not known yet */
    public void resolve(Activity activity) {
        if (width > 0 && height > 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return;
        }
        width = options.outWidth;
        height = options.outHeight;
    }

    /** True when the view is gone or its tag under key is no longer tag */
    public static boolean isStale(View view, int key, Object tag) {
        return view == null || !Objects.equals(view.getTag(key), tag);
    }

    /**
     * The photo as a bitmap no larger than maxSide on either side; square takes the middle square
     * of that side, noCache loads it afresh, listener (may be null) hears how the load ends.
     */
    public RequestBuilder<Bitmap> loadBitmap(Context context, int maxSide, boolean square, boolean noCache,
                                             RequestListener<Bitmap> listener) {
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(uri).override(maxSide).listener(listener);
        request = square ? request.centerCrop() : request.downsample(DownsampleStrategy.CENTER_INSIDE);
        return noCache ? request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE) : request;
    }

    /**
     * The filter by its type and intensity, the blur (clearness from 1 on, else the strength),
     * the exposure, and last always the curve effect.
     */
    public static EffectStack createEffectStack(Context context, CGSize size, FilterParams params,
                                                float exposure, boolean clearLight, float clearness) {
        List<EffectNode> nodes = new ArrayList<>();
        float intensity = params.intensity;
        switch (FilterTypes.getAll()[params.filterType].id) {
            case FilterTypes.MONO: nodes.add(new EffectNode(new GPUImageSaturationFilter(1.0f - intensity))); break;
            case FilterTypes.SEPIA: nodes.add(new EffectNode(new GPUImageSepiaToneFilter(intensity))); break;
            case FilterTypes.VIVID: nodes.add(new EffectNode(new GPUImageSaturationFilter(1.0f + intensity))); break;
            case FilterTypes.FADE: nodes.add(new EffectNode(new GPUImageContrastFilter(1.0f - 0.5f * intensity))); break;
            case FilterTypes.WARM: nodes.add(new EffectNode(new GPUImageWhiteBalanceFilter(5000.0f + 2000.0f * intensity, 0.0f))); break;
            case FilterTypes.COOL: nodes.add(new EffectNode(new GPUImageWhiteBalanceFilter(5000.0f - 2000.0f * intensity, 0.0f))); break;
        }
        float blur = clearness >= 1.0f ? clearness : params.strength;
        if (blur > 0.0f) {
            nodes.add(new EffectNode(new GPUImageGaussianBlurFilter(blur)));
        }
        if (exposure != 0.0f) {
            nodes.add(new EffectNode(new GPUImageExposureFilter(exposure)));
        }
        EffectRenderer curve = new EffectRenderer();
        curve.setCurve(params.curve, (int) size.width, (int) size.height);
        nodes.add(new EffectNode(curve));
        return new EffectStack(nodes);
    }

    private static int lastRequestId;

    /**
     * Loads the photo at least size on its shorter side and hands it to callback with params'
     * filter drawn, into reuse when that fits; gives the request, to cancel it with cancelRequest.
     */
    public Object loadFilterPreview(Context context, int size, FilterParams params, Bitmap reuse, ThumbnailCallback callback) {
        return Glide.with(context).asBitmap().load(uri).override(size).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Bitmap preview = StyleRenderer.filter(resource, params, reuse);
                callback.skipCache = preview == reuse;
                callback.onResourceReady(preview, transition);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /** Cancels the request kept on view under reqTagKey. */
    public static void cancelRequest(Context context, ImageView view, int reqTagKey) {
        Object request = view.getTag(reqTagKey);
        if (request != null) {
            Glide.with(context).clear((Target<?>) request);
            view.setTag(reqTagKey, null);
        }
    }

    /** Marks view with a new request id under idTagKey, which replaces the one before. */
    public static int nextRequestId(int idTagKey, ImageView view) {
        int id = ++lastRequestId;
        view.setTag(idTagKey, id);
        return id;
    }

    public static boolean isStaleRequest(ImageView view, int idTagKey, int id) {
        return !Integer.valueOf(id).equals(view.getTag(idTagKey));
    }

    public static void clearRequest(ImageView view, int reqKey, int idKey) {
        view.setTag(reqKey, null);
        view.setTag(idKey, null);
    }

    public static final Parcelable.Creator<PhotoAsset> CREATOR = new Parcelable.Creator<PhotoAsset>() {
        @Override
        public PhotoAsset createFromParcel(Parcel in) { return new PhotoAsset(in); }

        @Override
        public PhotoAsset[] newArray(int size) { return new PhotoAsset[size]; }
    };

    public PhotoAsset(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        type = in.readInt();
        width = in.readFloat();
        height = in.readFloat();
        duration = in.readLong();
        dateTaken = in.readLong();
        int where = in.readInt();
        location = where == 0 ? null : where == 1 ? NO_LOCATION : new Location(in.readDouble(), in.readDouble());
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(uri, flags);
        out.writeInt(type);
        out.writeFloat(width);
        out.writeFloat(height);
        out.writeLong(duration);
        out.writeLong(dateTaken);
        out.writeInt(location == null ? 0 : location == NO_LOCATION ? 1 : 2);
        if (location != null && location != NO_LOCATION) {
            out.writeDouble(location.latitude);
            out.writeDouble(location.longitude);
        }
    }

    /** Shows the style thumbnail at position from thumbnailDir, or the placeholder until there is one */
    public static void load(boolean styleMode, int position, Activity activity, String thumbnailDir, int size,
                            int placeholderRes, ImageView view) {
        File file = new File(thumbnailDir, position + ".png");
        view.setTag(placeholderRes, file.getPath());
        if (!file.exists()) {
            // Drawn from the style's frame, and kept in thumbnailDir for the next time.
            int count = ((EditActivity) activity).assetBundle.assets.size();
            StyleDescriptor style = StyleDescriptor.loadStyles(activity, count, styleMode)[position];
            view.setImageResource(placeholderRes);
            DaguerreApp.instance.scheduler.execute(new StyleThumbnailTask(activity, style, size, file.getPath(),
                    (bitmap, error) -> {
                        if (bitmap != null && !isStale(view, placeholderRes, file.getPath())) {
                            view.setImageBitmap(bitmap);
                        }
                    }));
            return;
        }
        Glide.with(activity).load(file).override(size)
                .placeholder(placeholderRes).error(placeholderRes).into(view);
    }
}
