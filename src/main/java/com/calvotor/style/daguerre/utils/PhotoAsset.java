package com.calvotor.style.daguerre.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import com.calvotor.style.daguerre.activity.EditActivity;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.model.FilterParams;
import com.calvotor.style.daguerre.widget.ThumbnailCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import p2.ResultCallback;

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

    /**
     * The photo, cropped square at size, drawn with params; gives the request, which cancelRequest
     * takes. cache is a bitmap the view holds, drawn into again when it has the size.
     */
    public Object loadFilterPreview(Context context, int size, FilterParams params, Bitmap cache, ThumbnailCallback callback) {
        return Glide.with(context).asBitmap().load(uri).override(size).centerCrop().into(new ResultCallback(params, cache, callback));
    }

    /** Cancels the request kept in the view's tag requestKey. */
    public static void cancelRequest(Context context, ImageView view, int requestKey) {
        Object request = view.getTag(requestKey);
        if (request instanceof Target) {
            Glide.with(context).clear((Target<?>) request);
        }
        view.setTag(requestKey, null);
    }

    /** Numbers a new request for the view in its tag idKey. */
    public static int nextRequestId(int idKey, ImageView view) {
        Object last = view.getTag(idKey);
        int id = last instanceof Integer ? (Integer) last + 1 : 1;
        view.setTag(idKey, id);
        return id;
    }

    /** Whether a newer request than requestId has been made for the view, or its requests cleared. */
    public static boolean isRequestOutdated(ImageView view, int idKey, int requestId) {
        Object id = view.getTag(idKey);
        return !(id instanceof Integer) || (Integer) id != requestId;
    }

    /** Forgets the view's finished request. */
    public static void clearRequest(ImageView view, int requestKey, int idKey) {
        view.setTag(requestKey, null);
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
    }

    /** Shows the style thumbnail at position from thumbnailDir, or the placeholder until there is one */
    public static void load(boolean styleMode, int position, Activity activity, String thumbnailDir, int size,
                            int placeholderRes, ImageView view) {
        File file = new File(thumbnailDir, position + ".png");
        if (!file.exists()) {
            // Drawn from the style's frame, and kept in thumbnailDir for the next time.
            int count = ((EditActivity) activity).assetBundle.assets.size();
            StyleDescriptor style = StyleDescriptor.loadStyles(activity, count, styleMode)[position];
            view.setImageResource(placeholderRes);
            DaguerreApp.instance.scheduler.execute(new StyleThumbnailTask(activity, style, size, file.getPath(),
                    (bitmap, error) -> view.setImageBitmap(bitmap)));
            return;
        }
        Glide.with(activity).load(file).override(size)
                .placeholder(placeholderRes).error(placeholderRes).into(view);
    }
}
