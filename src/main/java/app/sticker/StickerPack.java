/*
 * Builds sticker packs from typed-array resources and, for downloadable packs, from an unpacked
 * folder on disk that is checked against its items.json listing and deleted when inconsistent.
 * loadAll creates one pack per entry of the order array, drops packs hidden for the current
 * language and may re-sort them. initCache keeps that array in a process-wide field and runs a
 * one-time unlock migration. Each pack reports its purchase and download state to the ProItem
 * machinery, and loadWithCallback either answers at once or starts or joins a download. The
 * loaded, stickers and version fields change together whenever disk contents are read.
 */
package app.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import androidx.annotation.DrawableRes;

import event.EventType;
import app.display.AppUtils;
import app.display.ListenableTask;
import app.display.LocaleUtils;
import util.DeviceSupport;
import util.JsonSchema;
import app.download.DownloadMessages;
import storage.FileStorage;
import app.pro.ItemEvents;
import app.pro.ItemUnlockCallback;
import app.pro.ProItem;
import app.pro.UnlockAction;
import app.task.LoadTask;

import com.calvotor.daguerre.R;
import com.calvotor.daguerre.sticker.StickerObj;
import com.calvotor.style.daguerre.application.DaguerreApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;

/** 贴图包
 *
 */
public final class StickerPack extends ProItem {
    /**
     * Folder name under the stickers storage path, used both to load from disk and as the unlock
     * key; null for bundled packs.
     */
    public final String basePath;
    public String[] tagNames;
    public int[] orderIndices;
    /**
     * Taken from the resource for packs not yet on disk, but replaced by the sticker count once
     * stickers are loaded.
     */
    public int version;
    public StickerObj[] stickers;

    public final int nameResId;

    public final boolean isBundled;
    public final boolean isPremium;
    public final PackType type;
    /**
     * True only when stickers were actually read, either from resources or from disk.
     */
    public boolean loaded;
    /**
     * Handle of the most recent download, kept so that a repeated request can join a running
     * download instead of starting another.
     */
    public LoadTask loadTask;
    public final String[] keywords;
    public final int iconResId;
    public final int rewardResId;
    public final int arrayResId;

    public final String downloadUrl;
    /**
     * Language codes that hide the pack in loadAll; empty for bundled packs.
     */
    public final String hiddenTag;

    public StickerPack(Resources res, int stickerArrayResId) throws Exception {
        super(new ItemEvents(EventType.STICKER_REWARDED_AD_CLOSE,
                EventType.STICKER_REWARDED_AD_BEGIN,
                EventType.STICKER_PACK_LOADED),
                new DownloadMessages(R.string.sticker_download,
                        R.string.sticker_download_success,
                        R.string.sticker_download_failed));
        arrayResId = stickerArrayResId;
        // Slot 0 is the icon and slot 1 the kind (0 bundled, 1 downloadable, 2 premium); the
        // meaning of later slots depends on the kind. A kind outside the PackType range throws
        // here.
        try (final TypedArray setArr = res.obtainTypedArray(stickerArrayResId)) {
            iconResId = setArr.getResourceId(0, 0);
            var type = setArr.getInt(1, 0);
            // bundled, downloadable, premium
            isBundled = (type == 0);
            isPremium = (type == 2);
            this.type = PackType.values()[type];
            if (isBundled) {
                rewardResId = 0;
                nameResId = 0;
                basePath = null;
                downloadUrl = null;
                keywords = null;
                hiddenTag = "";
                // For bundled packs, slots 2 to 4 hold three parallel arrays of preview, icon and
                // sticker resources.
                stickers = loadStickers(res,
                        setArr.getResourceId(2, 0),
                        setArr.getResourceId(3, 0),
                        setArr.getResourceId(4, 0));
            }
            else {
                // For other packs, slots are: 2 reward, 3 folder name, 4 name, 5 "version:hidden",
                // 6 download file name.
                rewardResId = setArr.getResourceId(2, 0);
                nameResId = setArr.getResourceId(4, 0);
                basePath = setArr.getString(3);
                if (basePath == null || basePath.isEmpty()) {
                    throw new IllegalStateException("invalid sticker pack base path " + nameResId);
                }
                downloadUrl = "https://git.example/stickers/" + setArr.getString(6);
                keywords = AppUtils.buildStickerUrls(setArr, setArr.length());
                // Returns null when the pack has not been downloaded yet, which leaves loaded
                // false.
                stickers = loadFromDisk(basePath);
                var vh = setArr.getString(5);
                Objects.requireNonNull(vh);
                // For example, "3:ja" gives version 3 and hiddenTag "ja", while "3" gives version
                // 3 and an empty tag.
                var versionHidden = vh.split(":");
                version = Integer.parseInt(versionHidden[0]);
                hiddenTag = versionHidden.length > 1 ? versionHidden[1] : "";
            }
        }
        // Runs after both branches, so a pack found on disk gets its version overwritten with the
        // sticker count.
        loaded = stickers != null;
        if (loaded) {
            version = stickers.length;
        }
    }

    public static StickerObj[] loadStickers(Resources res,
                                            int previewId,
                                            int iconId,
                                            int stickerId) throws Exception {
        try (final TypedArray previews = res.obtainTypedArray(previewId);
             final TypedArray icons = res.obtainTypedArray(iconId);
             final TypedArray stickers = res.obtainTypedArray(stickerId)) {
            // The three arrays are read by the same index, so any length mismatch fails instead of
            // pairing the wrong resources.
            if (previews.length() != icons.length() ||
                    previews.length() != stickers.length()) {
                throw new IllegalStateException("array count not match p:" + previews.length() +
                        " i:" + icons.length() + " s:" + stickers.length());
            }
            StickerObj[] result = new StickerObj[previews.length()];

            for (int i = 0; i < previews.length(); ++i) {
                @DrawableRes
                int preview = previews.getResourceId(i, 0);
                @DrawableRes
                int icon = icons.getResourceId(i, 0);
                int sticker = stickers.getResourceId(i, 0);
                StickerType type;
                // An icon stored as a raw resource marks a vector sticker; any other resource type
                // is treated as a bitmap.
                if ("raw".equals(res.getResourceTypeName(icon))) {
                    type = StickerType.STICKER_TYPE_VECTOR;
                } else {
                    type = StickerType.STICKER_TYPE_BITMAP;
                }
                result[i] = new StickerObj(type, preview, icon, sticker);
            }
            return result;
        }
    }

    /**
     * Every inconsistency except a missing folder or an unknown type deletes the whole folder and
     * returns null, so a later download starts from scratch. An unknown type string throws instead
     * and leaves the folder in place.
     */
    public static StickerObj[] loadFromDisk(String setUuid) {
        String path = FileStorage.getPath("stickers", setUuid);
        File setDirectory = new File(path);
        if (!setDirectory.exists()) {
            // not exist
            return null;
        }
        if (!setDirectory.isDirectory()) {
            // not a directory
            AppUtils.deleteRecursively(setDirectory);
            return null;
        }
        File infoFile = new File(setDirectory, "items.json");
        if (!infoFile.exists()) {
            // not exist
            AppUtils.deleteRecursively(setDirectory);
            return null;
        }
        JSONArray setInfo = null;
        try (FileInputStream fis = new FileInputStream(infoFile)) {
            setInfo = new JSONArray(JsonSchema.readString(fis));
        } catch (IOException | JSONException e) {
            Log.e("StickerPack", "read sticker pack info failed", e);
        }
        if (setInfo == null || setInfo.length() == 0) {
            // read failed
            AppUtils.deleteRecursively(setDirectory);
            return null;
        }
        HashSet<String> nameSet = new HashSet<>(64);
        // Only top-level names are collected, so entries must name files directly inside the pack
        // folder.
        String[] files = setDirectory.list();
        if (files != null) {
            Collections.addAll(nameSet, files);
        }
        // directory path with trailing separator
        String pathName = path + File.separator;
        StickerObj[] stickers = new StickerObj[setInfo.length()];
        for (int i = 0; i < setInfo.length(); i++) {
            JSONArray stickerInfo = setInfo.optJSONArray(i);
            // Each entry must be a four-element array: type name, then three file names.
            if (stickerInfo == null || stickerInfo.length() != 4) {
                // invalid entry
                AppUtils.deleteRecursively(setDirectory);
                return null;
            }
            StickerType type = switch (stickerInfo.optString(0)) {
                case "STICKER_TYPE_BITMAP" -> StickerType.STICKER_TYPE_BITMAP;
                case "STICKER_TYPE_MASK" -> StickerType.STICKER_TYPE_MASK;
                case "STICKER_TYPE_VECTOR" -> StickerType.STICKER_TYPE_VECTOR;
                default -> throw new IllegalArgumentException("unknown type " + stickerInfo.optString(0));
            };
            String longName = stickerInfo.optString(1);
            String thumb = stickerInfo.optString(2);
            String photo = stickerInfo.optString(3);
            // All three files of every entry must exist, otherwise the whole pack is rejected
            // rather than loaded in part.
            if (!nameSet.contains(longName) ||
                    !nameSet.contains(thumb) ||
                    !nameSet.contains(photo)) {
                AppUtils.deleteRecursively(setDirectory);
                return null;
            }
            stickers[i] = new StickerObj(type,
                    pathName + longName,
                    pathName + thumb,
                    pathName + photo);
        }
        return stickers;
    }

    /**
     * Re-reads from disk only when the pack is flagged loaded but holds no array. The second check
     * inside the lock stops two threads from both reading. A failed read clears loaded, so callers
     * get null.
     */
    public StickerObj[] getStickers() {
        // double lock load
        if (loaded && stickers == null) {
            synchronized (this) {
                if (loaded && stickers == null) {
                    stickers = loadFromDisk(basePath);
                    loaded = stickers != null;
                    if (loaded) {
                        version = stickers.length;
                    }
                }
            }
        }
        return loaded ? stickers : null;
    }

    @SneakyThrows
    public static StickerPack[] loadAll(Context context) {
        Resources r = context.getResources();
        try (TypedArray r1 = r.obtainTypedArray(R.array.sticker_order)) {
            String lang = LocaleUtils.getLanguageCode();
            StickerPack[] packs = new StickerPack[r1.length()];
            int idx = 0;
            for (int i = 0; i < r1.length(); ++i) {
                StickerPack pack = new StickerPack(r, r1.getResourceId(i, 0));
                // A pack is skipped when its hidden tag contains the current language code; for
                // example, tag "ja,ko" hides the pack when the language is "ja".
                if (!pack.hiddenTag.contains(lang)) {
                    packs[idx++] = pack;
                }
            }
            // Trims the unused tail left by skipped packs so the array holds no nulls.
            if (idx < r1.length()) {
                packs = Arrays.copyOf(packs, idx);
            }
            // load cloud order
            File orderFile = new File(context.getCacheDir(), "cloud_sticker_order");
            long[] order = AppUtils.readCloudOrder(orderFile);
            // The array is re-sorted only when the cached order file yields an order; otherwise
            // resource order is kept.
            if (order != null) {
                Arrays.sort(packs, new com.google.android.material.button.a_2(order, 3));
            }
            return packs;
        }
    }

    public static volatile StickerPack[] cachedPacks;
    /**
     * Double-checked on the volatile field, so the first caller loads the packs once and later
     * callers return the same array without locking.
     */
    public static StickerPack[] initCache(Context context) {
        if (cachedPacks == null) {
            synchronized (StickerPack.class) {
                if (cachedPacks == null) {
                    cachedPacks = loadAll(context);
                }
                // The flag is written before the unlocks below, so the migration is attempted at
                // most once even if an unlock does not take effect.
                boolean migrated = DeviceSupport.getInt(0, "stickerMigration") != 0;
                if (!migrated) {
                    DeviceSupport.putInt(context, "stickerMigration",
                            1);
                }
                if (!migrated) {
                    // 迁移代码
                    for (StickerPack pack : cachedPacks) {
                        // Only downloadable packs already on disk are unlocked; bundled packs need
                        // no unlock.
                        if (!pack.isBundled && pack.loaded) {
                            DeviceSupport.unlockPack(context,
                                    pack.basePath);
                        }
                    }
                }
            }
        }
        return cachedPacks;
    }

    @Override
    public boolean needsPurchase() {
        if (isPremium) {
            return !DeviceSupport.isAdFree();
        }
        return !(isBundled || DeviceSupport.isPackUnlocked(basePath));
    }

    @Override
    public int getResId() {
        return arrayResId;
    }

    @Override
    public boolean canDownload() {
        // A pack can be downloaded only once it is free or unlocked and not yet on disk.
        return !needsPurchase() && !loaded;
    }

    @Override
    public boolean isRestricted() {
        return isPremium;
    }

    @Override
    public void markUsed(Activity activity) {
        DeviceSupport.unlockPack(activity, basePath);
    }

    // a rewarded ad's reward
    @Override
    public void unlock() {
        DeviceSupport.unlockPack(DaguerreApp.instance, basePath);
    }

    @Override
    public boolean isLoading() {
        if (loadTask != null) {
            return loadTask.isRunning();
        } else {
            return false;
        }
    }

    @Override
    public void loadWithCallback(Activity act, UnlockAction callback) {
        // An already loaded pack answers on the main thread with index 0 and starts no download.
        if (loaded) {
            // 立即回调
            AppUtils.runOnMainThread(
                    new CallbackRunnable((ItemUnlockCallback) callback, 0));
            return;
        }
        String pack = FileStorage.getPath("stickers", basePath);
        PackDownloadListener cb = new PackDownloadListener(this, (ItemUnlockCallback) callback, 0);
        // When a download is still running, the new listener is moved onto that task; if the task
        // has already been collected, nothing is attached and no new download starts.
        if (loadTask != null && loadTask.isRunning()) {
            // attach the listener to the running download
            ListenableTask task = (ListenableTask) ((WeakReference<?>) loadTask.taskRef).get();
            if (task != null) {
                task.setListener(cb);
            }
        } else {
            loadTask = AppUtils.fetchWithCallback(downloadUrl, pack, cb);
        }
    }
}
