/*
 * Application subclass that starts process-wide services and holds shared state in static and
 * instance fields. attachBaseContext publishes the instance first. onCreate then sets the display
 * metrics, the single-thread scheduler, preference defaults, the native library load, RevenueCat,
 * the lifecycle tracker and a remote config fetch. Ads start through initializeAdsAsync, which, on
 * Android Q and later, waits while another process holds a WebView data lock. Ad views requested
 * before ads are ready are parked in adViews. Collage layouts are parsed lazily into frameCache
 * and dropped under memory pressure.
 */
package com.calvotor.style.daguerre.application;

import util.AdEventListener;
import util.AdManager;
import util.AspectRatios;
import util.DeviceSupport;
import util.JsonSchema;
import util.NetworkClient;
import util.RewardedCallbackMap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.exoplayer2.drm.g_2;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.filter.BitmapRender;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.collage.CollageLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import base.BaseApplication;

import loader.LibraryLoader;
import loader.LoadListener;

import purchase.ProStatusListener;

public class DaguerreApp extends BaseApplication {
    /**
     * Filled in onCreate and read statically elsewhere.
     */
    public static DisplayMetrics displayMetrics;

    /**
     * Set in attachBaseContext, so it is available before onCreate runs.
     */
    public static DaguerreApp instance;

    public ScheduledExecutorService scheduler;

    public HashMap<String, CollageLayout> frameCache;

    /**
     * Parses the frames resource once and caches it. onTrimMemory at TRIM_MEMORY_MODERATE or above
     * clears the cache, and the next call parses again. Each top-level JSON key becomes both the
     * map key and the layout's name.
     */
    public final HashMap<String, CollageLayout> getFrames() {
        if (frameCache != null) {
            return frameCache;
        }

        String json = JsonSchema.readString(instance.getResources().openRawResource(R.raw.frames));
        final HashMap<String, CollageLayout> frames;
        try {
            JSONObject frameObj = new JSONObject(json);
            frames = new HashMap<>(frameObj.length());
            for (Iterator<String> it = frameObj.keys(); it.hasNext(); ) {
                final String key = it.next();
                frames.put(key, new CollageLayout(key, frameObj.getJSONObject(key)));
            }
        } catch (JSONException ex) {
            // A malformed bundled resource is treated as a build error, not a runtime condition,
            // so it throws AssertionError.
            throw new AssertionError("Parse frames.json failed " + ex);
        }
        frameCache = frames;
        return frames;
    }

    public AdLoader nativeAdLoader;

    /**
     * Built on first use and then reused for every later call.
     */
    public final AdLoader getNativeAdLoader() {
        if (nativeAdLoader == null) {
            nativeAdLoader = new AdLoader.Builder(getApplicationContext(), getString(R.string.native_share_id))
                    .forNativeAd(new com.facebook.g_2(12))
                    .withAdListener(new AdEventListener())
                    .build();
        }

        return nativeAdLoader;
    }

    public RewardedCallbackMap<String, RewardedAdLoadCallback> rewardedAdCallbacks;

    public boolean nativeLoaded;

    /**
     * It is 0 until initializeAdsAsync claims the start and 1 after that. loadAdView treats 2 as
     * meaning ads are ready to load.
     */
    public final AtomicInteger initState = new AtomicInteger(0);
    /**
     * Weak references let a destroyed view be collected while it waits for ads to become ready.
     */
    public final ArrayList<WeakReference<AdView>> adViews = new ArrayList<>();

    public ConsentInformation consentInfo;

    // Retries later while another process holds a WebView data directory lock.
    public final void postWhenWebViewUnlocked(Runnable r, int delayTimes) {
        // Once delayTimes exceeds 32, the lock check is skipped and r runs anyway, which bounds
        // the wait.
        if (delayTimes <= 32) {
            String dataDir = getDataDir().getAbsolutePath();
            String[] webViewDirs = {"/app_webview", "/app_hws_webview"};
            boolean locked = false;
            for (String webViewDir : webViewDirs) {
                String lockPath = dataDir + webViewDir + "/webview_data.lock";
                File lockFile = new File(lockPath);
                // If the lock file is missing, the directory has no WebView data yet, so it cannot
                // be held.
                if (!lockFile.exists()) {
                    continue;
                }
                try (RandomAccessFile lockAccess = new RandomAccessFile(lockFile, "rw")) {
                    // tryLock returns null when another process holds the lock. An overlapping
                    // lock in this process throws instead, and the catch logs it and treats the
                    // directory as unlocked.
                    FileLock lock = lockAccess.getChannel().tryLock();
                    if (lock == null) {
                        locked = true;
                        break;
                    }
                    // Releases the probe lock at once, so this check never keeps the directory
                    // locked itself.
                    lock.close();
                } catch (Exception ex) {
                    Log.w("FileUtils", "open random access file " + lockPath + " failed", ex);
                }
            }
            if (locked) {
                // Rechecks after 100 ms on the app scheduler instead of running r now.
                instance.scheduler.schedule(new g_2(this, r, delayTimes, 2),
                        100, TimeUnit.MILLISECONDS);
                return;
            }
        }
        AspectRatios.runDelayed(r, 1L);
    }

    public final AtomicInteger pendingRequests = new AtomicInteger(0);

    public final void initializeAdsAsync() {
        if (DeviceSupport.isAdFree()) {
            return;
        }

        // The compare-and-set lets only the first caller start initialization; later calls do
        // nothing.
        if (initState.compareAndSet(0, 1)) {
            long initStartTimestamp = System.currentTimeMillis();
            Runnable r = new com.google.android.exoplayer2.audio.b_2(this, initStartTimestamp, 1);

            // On Q and later, waits for the WebView data lock. Earlier versions schedule r
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                postWhenWebViewUnlocked(r, 0);
            } else {
                AspectRatios.runDelayed(r, 1L);
            }
        }
    }

    public final void loadAdView(AdView view) {
        // Loads at once when ads are ready; otherwise parks the view for later.
        if (initState.get() == 2) {
            view.loadAd(AdManager.newRequest());
        } else {
            adViews.add(new WeakReference<>(view));
        }
    }

    @Override
    public final void attachBaseContext(Context c) {
        super.attachBaseContext(c);

        // Published this early so code running before onCreate can already reach instance.
        instance = this;
    }

    public final void cacheStickerList(JSONArray stickerArray, String stickerPackName) {
        if (stickerArray == null) {
            return;
        }

        Context context = getApplicationContext();
        // Writes to a temp file named by the current time, then renames it, so a failed write
        // never replaces an existing pack file.
        File inFile = new File(context.getCacheDir(), Long.toString(System.currentTimeMillis()));
        try (DataOutputStream outStream = new DataOutputStream(new FileOutputStream(inFile))) {
            Resources contextResources = context.getResources();
            String packageName = context.getPackageName();

            for (int i = 0; i < stickerArray.length(); i++) {
                String resId = stickerArray.optString(i).trim();
                if (resId.length() == 0) {
                    continue;
                }
                long id = contextResources.getIdentifier(resId, "drawable", packageName);
                if (id != 0) {
                    // Packs the resource id into the high 32 bits and the array index into the low
                    // 32 bits. For id 0x7f080123 at index 5, the stored value is
                    // 0x7f08012300000005. Entries that are blank or not drawables are skipped, but
                    // the other entries keep their original indices.
                    outStream.writeLong((id << 32) | i);
                }
            }
            // Closing before the rename flushes every byte first. The later automatic close adds
            // nothing.
            outStream.close();
            File outFile = new File(context.getCacheDir(), stickerPackName);
            // Removes any previous pack with this name before the temp file takes its place.
            outFile.delete();
            inFile.renameTo(outFile);
        } catch (IOException ex) {
            Log.e("DaguerreApp", "can not add file to cache " + stickerPackName);
            // On failure, only the temp file is removed, and the old pack stays as it was.
            inFile.delete();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        // Forces light mode on every active delegate.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // A single thread runs every scheduled task, including the WebView lock retries.
        scheduler = Executors.newScheduledThreadPool(1);
        displayMetrics = getResources().getDisplayMetrics();

        // From Android P, processes of one app may not share a WebView data directory, so each
        // process other than the main one gets its own suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        Context context = getApplicationContext();
        DeviceSupport.prefsName = context.getString(R.string.app_name);
        SharedPreferences sharedPreferences = context.getSharedPreferences(DeviceSupport.prefsName, MODE_PRIVATE);
        // Creates the install id once; later launches keep the stored value.
        if (!sharedPreferences.contains("uuid")) {
            sharedPreferences.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
        // Each call pairs a stored preference key with the default used when the key is absent.
        DeviceSupport.loadString(sharedPreferences, "uuid", null);
        DeviceSupport.loadInt(sharedPreferences, "blurRadius", 0);
        DeviceSupport.loadInt(sharedPreferences, "saveCount", 0);
        DeviceSupport.loadInt(sharedPreferences, "nativeRender", 0);
        DeviceSupport.loadInt(sharedPreferences, "cloudNativeRender", 0);
        DeviceSupport.loadInt(sharedPreferences, "firstOpen", 1);
        DeviceSupport.loadInt(sharedPreferences, "saveOOMTimes", 0);
        DeviceSupport.loadInt(sharedPreferences, "autoSaveResult", 1);
        DeviceSupport.loadInt(sharedPreferences, "lastTextColor", -1);
        DeviceSupport.loadInt(sharedPreferences, "lastTextAlign", 0);
        DeviceSupport.loadString(sharedPreferences, "lastTextFont", "");
        DeviceSupport.loadString(sharedPreferences, "lastStyle", "0,0,0,0,0,0,0,0,0");
        DeviceSupport.loadInt(sharedPreferences, "showNativeOnShare", 0);
        DeviceSupport.loadInt(sharedPreferences, "minWebViewVer", 0);
        DeviceSupport.loadString(sharedPreferences, "hint", null);
        // The set is copied only when present, so callers must handle a missing "unlockedStyle"
        // key.
        if (sharedPreferences.contains("unlockedStyle")) {
            DeviceSupport.values.put("unlockedStyle",
                    sharedPreferences.getStringSet("unlockedStyle", new HashSet<>()));
        }
        DeviceSupport.loadString(sharedPreferences, "language", "");
        DeviceSupport.loadString(sharedPreferences, "pro_sub", "");
        if (sharedPreferences.contains("pro_expiration")) {
            DeviceSupport.values.put("pro_expiration", sharedPreferences.getLong("pro_expiration", -1L));
        }
        DeviceSupport.loadInt(sharedPreferences, "stickerMigration", 0);

        LoadListener loadLibraryListener = new LoadListener() {
            @Override
            public void onLoaded() {
                BitmapRender.setupToneCurveData(context.getAssets());

                DaguerreApp daguerreApp = DaguerreApp.this;
                Context daguerreContext = daguerreApp.getApplicationContext();
                File pidFile = new File(daguerreContext.getFilesDir(), "crash.pid");
                // If crash.pid is still there, the previous native run ended abnormally, so native
                // rendering is switched off before the file is deleted.
                if (pidFile.exists()) {
                    Log.e("DaguerreApp", "native crashed last time");
                    DeviceSupport.putInt(daguerreContext, "nativeRender", 0);
                    try {
                        pidFile.delete();
                    } catch (Throwable ignore) {
                    }
                }

                // Set only after the tone curve data and the crash check are done. On load failure
                // it stays false.
                nativeLoaded = true;
            }

            @Override
            public void onFailed(Throwable th) {
                Log.e("DaguerreApp", "load native lib error", th);
            }
        };

        new LibraryLoader().load(context, "native-lib", loadLibraryListener);

        final String revenueCatKey = getString(R.string.revenue_cat_key);
        PurchasesConfiguration purchasesConfiguration =
                new PurchasesConfiguration.Builder(this, revenueCatKey).build();
        // Configures RevenueCat before any activity can request products, and routes customer info
        // updates to ProStatusListener.
        Purchases.configure(purchasesConfiguration)
                .setUpdatedCustomerInfoListener(new ProStatusListener(this));

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        NetworkClient.get("https://files.config-host.example/config/app_android.json",
                new com.facebook.appevents.codeless.a_2(19, this, context));
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Drops only the frame cache, which getFrames can rebuild from the bundled resource.
        if (level >= TRIM_MEMORY_MODERATE) {
            frameCache = null;
        }
    }

    /**
     * A single shared slot for the foreground activity, written on resume and read on stop by
     * ActivityLifecycleTracker. The weak reference does not keep a finished activity alive.
     */
    public static final class ForegroundActivityHolder {
        public static final ForegroundActivityHolder instance = new ForegroundActivityHolder();

        public WeakReference<Activity> activity;
    }
}
