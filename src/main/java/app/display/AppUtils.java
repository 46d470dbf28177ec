package app.display;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ViewDataBinding;

import com.calvotor.daguerre.activity.ShareActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.utils.PhotoAsset;

/**
 * App-wide helpers.
 */
public final class AppUtils {

    /**
     * Fills the layout with one item binding per drawable of the array: variable 1 is the
     * drawable, variable 2 its index. A null array leaves the layout empty.
     */
    public static void fillLayoutWithDrawables(LinearLayout layout, TypedArray drawables, int itemLayoutId) {
        layout.removeAllViews();
        if (drawables == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        for (int i = 0; i < drawables.length(); i++) {
            ViewDataBinding item = DataBindingUtil.inflate(inflater, itemLayoutId, layout, true);
            item.setVariable(1, drawables.getDrawable(i));
            item.setVariable(2, i);
            item.executePendingBindings();
        }
    }

    /** Puts the key-value pairs into the bundle; values are Strings, numbers, booleans or Parcelables */
    public static void putBundleExtras(Bundle bundle, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) bundle.putInt(key, (Integer) value);
            else if (value instanceof Long) bundle.putLong(key, (Long) value);
            else if (value instanceof Float) bundle.putFloat(key, (Float) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof String) bundle.putString(key, (String) value);
            else bundle.putParcelable(key, (Parcelable) value);
        }
    }

    public static void putBundleExtras(Intent intent, Object... keyValues) {
        Bundle extras = new Bundle();
        putBundleExtras(extras, keyValues);
        intent.putExtras(extras);
    }

    public static <T> T readParcelable(Intent intent, String key, Parcelable.Creator<T> creator) {
        return intent == null ? null : readParcelable(intent.getExtras(), key, creator);
    }

    @SuppressWarnings("unchecked")
    public static <T> T readParcelable(Bundle bundle, String key, Parcelable.Creator<T> creator) {
        if (bundle == null) return null;
        bundle.setClassLoader(AppUtils.class.getClassLoader());
        return (T) bundle.getParcelable(key);
    }

    public static String getStringExtra(Intent intent, String key, String defValue) {
        String value = intent.getStringExtra(key);
        return value == null ? defValue : value;
    }

    public static CGSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new CGSize(metrics.widthPixels, metrics.heightPixels);
    }

    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return -1;
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /** The dialog offering to remove the watermark by a rewarded ad or by going pro */
    public static Dialog buildWatermarkDialog(Context context, z6.i_2 rewardCallback, int scene,
                                              DialogInterface.OnClickListener proListener) {
        return new AlertDialog.Builder(context).setTitle(R.string.dialog_title_remove_watermark)
                .setPositiveButton(R.string.dialog_button_watch_ad, (dialog, which) -> ((z7.AdUnlockCallback) context).M(rewardCallback))
                .setNeutralButton(R.string.dialog_button_pro, proListener)
                .setNegativeButton(R.string.dialog_button_cancel, null).create();
    }

    /** True when the file's SHA-1, in lowercase hex, equals checksum */
    public static boolean checkSha1(java.io.File file, String checksum) {
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(checksum);
        } catch (java.io.IOException | java.security.NoSuchAlgorithmException ex) {
            return false;
        }
    }

    /** The cloud order entries (styleId << 32 | order) read from file, sorted; null when it can't be read */
    public static long[] readCloudOrder(java.io.File file) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(file))) {
            long[] order = new long[(int) (file.length() / 8)];
            for (int i = 0; i < order.length; i++) {
                order[i] = in.readLong();
            }
            java.util.Arrays.sort(order);
            return order;
        } catch (java.io.IOException ex) {
            return null;
        }
    }

    /** Index of the entry whose high 32 bits equal those of key, else -(insertion point) - 1 */
    public static int binarySearchId(long[] keys, long key) {
        int low = 0, high = keys.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = Long.compare(keys[mid] >> 32, key >> 32);
            if (cmp == 0) {
                return mid;
            } else if (cmp < 0) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return -(low + 1);
    }

    /** True when one of the slots holds value */
    public static boolean containsTile(Object[] slots, Object value) {
        for (Object slot : slots) {
            if (java.util.Objects.equals(slot, value)) {
                return true;
            }
        }
        return false;
    }

    /** Date and GPS place from the photo's EXIF, read from path or else uri; null when unreadable */
    public static PlaceInfo getMediaMetadata(Context context, android.net.Uri uri, String path) {
        try (java.io.InputStream in = path != null ? new java.io.FileInputStream(path)
                : context.getContentResolver().openInputStream(uri)) {
            android.media.ExifInterface exif = new android.media.ExifInterface(in);
            java.util.Date date = null;
            String time = exif.getAttribute(android.media.ExifInterface.TAG_DATETIME_ORIGINAL);
            if (time != null) {
                date = new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US).parse(time, new java.text.ParsePosition(0));
            }
            float[] latLong = new float[2];
            return new PlaceInfo(date != null ? date.getTime() : 0,
                    exif.getLatLong(latLong) ? new PhotoAsset.Location(latLong[0], latLong[1]) : null);
        } catch (java.io.IOException ex) {
            return null;
        }
    }

    /** Writes the bitmap to path as PNG, making its folder */
    public static void saveBitmap(String path, android.graphics.Bitmap bitmap) {
        java.io.File file = new java.io.File(path);
        file.getParentFile().mkdirs();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException ex) {
            file.delete();
        }
    }

    /**
     * The content uri to share the image by, path being its uri as a string: a file is first
     * added to the gallery. Runs off the UI thread.
     */
    public static ImageResult loadImage(ShareActivity activity, String path) {
        Uri uri = Uri.parse(path);
        if (!"file".equals(uri.getScheme())) {
            return new ImageResult(uri, null);
        }
        java.io.File file = new java.io.File(uri.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, java.net.URLConnection.guessContentTypeFromName(file.getName()));
        ContentResolver resolver = activity.getContentResolver();
        try {
            Uri saved = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (saved == null) {
                throw new java.io.FileNotFoundException(path);
            }
            try (java.io.OutputStream out = resolver.openOutputStream(saved)) {
                java.nio.file.Files.copy(file.toPath(), out);
            }
            return new ImageResult(saved, null);
        } catch (java.io.IOException ex) {
            return new ImageResult(null, ex);
        }
    }

    /** The strings in the pack array's slots from 7 up to length: the pack's keywords */
    public static String[] buildStickerUrls(TypedArray packArray, int length) {
        String[] keywords = new String[Math.max(0, length - 7)];
        for (int i = 0; i < keywords.length; i++) {
            keywords[i] = packArray.getString(7 + i);
        }
        return keywords;
    }

    /** Deletes the file, or the folder with all it holds */
    public static void deleteRecursively(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void runOnMainThread(Runnable runnable) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
    }

    /**
     * Downloads the ZIP at url and unpacks it into the folder path; the listener hears the
     * download's progress and, on the main thread, its result.
     */
    public static app.task.LoadTask fetchWithCallback(String url, String path, DownloadListener listener) {
        AsyncArchiveTask task = new AsyncArchiveTask(path, listener);
        okhttp3.OkHttpClient client = util.NetworkClient.client.newBuilder()
                .addInterceptor(chain -> {
                    okhttp3.Response response = chain.proceed(chain.request());
                    return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
                }).build();
        okhttp3.Call call = client.newCall(new okhttp3.Request.Builder().url(url).build());
        call.enqueue(task);
        return new app.task.LoadTask(call, task);
    }
}
