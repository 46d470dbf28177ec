/*
 * Bundles several unrelated helpers into one class, and the fields c, d, f and a take a different
 * type and meaning for each constructor. Each method therefore works only on an instance built by
 * the matching constructor, and otherwise fails with a ClassCastException. The roles are a
 * custom-tabs VIEW intent that c() turns into a launch tuple, an editor over a disk cache entry
 * (e() and b()), a reentry-guarded Glide registry factory (get()), an extractor output that wraps
 * type 3 tracks in subtitle outputs (p(), i() and l()), a default-network monitor (a() and
 * unregister()), a spatializer state holder, and a handler wrapper that f() posts to.
 */
package androidx.media3.exoplayer;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Spatializer;
import android.net.ConnectivityManager;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.core.HandlerExecutor;
import customtabs.ActivityOptionsFactory;
import customtabs.CustomTabSession;
import customtabs.LocaleCompat;
import customtabs.ShareIdentityCompat;
import disklrucache.CacheEntry;
import disklrucache.DiskCache;
import extractor.ExtractorOutput;
import extractor.SeekMap;
import extractor.TrackOutput;
import helpers.FixedMath;
import modules.ModuleConfig;
import subtitles.SubtitleParserFactory;
import subtitles.SubtitleTrackOutput;
import suppliers.MemoizedSupplier;
import suppliers.ValueSupplier;
import timing.TimedValueQueue;
import trackselection.SpatializerListener;
import trackselection.TrackSelector;
import tuples.Tuple;
import util.Clock;
import util.DebugUtil;
import util.HandlerWrapper;

public final class c_2
    implements ValueSupplier, com.bumptech.glide.manager.r_2, ExtractorOutput {
  public final Object c;
  public final Object d;
  /**
   * The meaning of this flag depends on the role: the instant-apps setting for the intent, whether
   * immersive audio is available, whether a non-subtitle track was requested, whether a registry
   * build is in progress, whether a network was connected at registration, or whether f() may
   * post.
   */
  public boolean a;
  public Object f;

  /**
   * Case 8 allocates two 16-float buffers, the size of a 4x4 matrix, and a timed value queue. Any
   * other value builds the same VIEW intent as the CustomTabSession constructor given null, with a
   * set to true.
   */
  public c_2(int i) {
    switch (i) {
      case 8:
        this.c = new float[16];
        this.d = new float[16];
        this.f = new TimedValueQueue();
        break;
      default:
        this.c = new Intent("android.intent.action.VIEW");
        this.d = new com.bumptech.glide.manager.d_2(22);
        this.a = true;
    }
  }

  /**
   * f gets a handler on the first looper for f() to post to, and d gets a b_2 built from this
   * instance, a handler on the second looper and the listener. a starts false, so f() posts
   * nothing until a is set true.
   */
  public c_2(Context context, Looper looper, Looper looper2, h0_2 listener, Clock clock) {
    this.c = context.getApplicationContext();
    this.f = clock.createHandler(looper, null);
    this.d = new b_2(this, clock.createHandler(looper2, null), listener);
  }

  public c_2(ExtractorOutput output, SubtitleParserFactory parserFactory) {
    this.c = output;
    this.d = parserFactory;
    // Subtitle wrappers are created on demand in p() and kept here by track id.
    this.f = new SparseArray<>();
  }

  public c_2(com.bumptech.glide.b_2 glide, List list, ModuleConfig module) {
    this.c = glide;
    this.d = list;
    this.f = module;
  }

  public c_2(Context context, String str, Tuple tuple, boolean flag) {
    this.c = context;
    this.d = str;
    this.f = tuple;
    this.a = flag;
  }

  public c_2(Context context, TrackSelector trackSelector, Boolean bool) {
    AudioManager audioManager;
    if (context == null) {
      audioManager = null;
    } else {
      audioManager = FixedMath.getAudioManager(context);
    }
    // The spatializer path runs only when an audio manager exists and bool is null or false;
    // otherwise every field is null and a is false.
    if (audioManager != null && (bool == null || !bool)) {
      Spatializer spatializer = audioManager.getSpatializer();
      this.c = spatializer;
      this.a = spatializer.getImmersiveAudioLevel() != 0;
      SpatializerListener listener = new SpatializerListener(trackSelector);
      this.f = listener;
      // The listener is called through a handler on the constructing thread's looper, so this
      // constructor needs a thread that has a Looper, which checkNotNull enforces.
      Looper myLooper = Looper.myLooper();
      DebugUtil.checkNotNull(myLooper);
      Handler handler = new Handler(myLooper);
      this.d = handler;
      spatializer.addOnSpatializerStateChangedListener(new HandlerExecutor(handler), listener);
      return;
    }
    this.c = null;
    this.a = false;
    this.d = null;
    this.f = null;
  }

  public c_2(DiskCache cache, CacheEntry entry) {
    this.f = cache;
    this.c = entry;
    // d holds one flag per cache value, but only for an entry that is not yet readable; e() sets
    // flag 0 when it hands out the first dirty file.
    this.d = entry.readable ? null : new boolean[cache.valueCount];
  }

  public c_2(CustomTabSession session) {
    this.c = new Intent("android.intent.action.VIEW");
    this.d = new com.bumptech.glide.manager.d_2(22);
    this.a = true;
    // With a session, the intent is pinned to the package of the session's component and carries
    // the session callback binder under the session extra; without a session, c() later stores a
    // null binder under that key.
    if (session != null) {
      Intent intent = (Intent) this.c;
      intent.setPackage(session.componentName.getPackageName());
      IBinder asBinder = session.callback.asBinder();
      Bundle bundle = new Bundle();
      bundle.putBinder("android.support.customtabs.extra.SESSION", asBinder);
      ((Intent) this.c).putExtras(bundle);
    }
  }

  public c_2(MemoizedSupplier supplier, com.bumptech.glide.manager.q_2 listener) {
    // f is a t_2 network callback built around this instance; a() registers it and unregister()
    // removes it.
    this.f = new com.bumptech.glide.manager.t_2(this, 0);
    this.d = supplier;
    this.c = listener;
  }

  // Resets result to a rotation about the y axis taken from the given matrix.
  public static void d(float[] result, float[] rotation) {
    Matrix.setIdentityM(result, 0);
    // sqrt is the length of the (rotation[8], rotation[10]) pair, and both terms are divided by
    // it. For 0.6 and 0.8 the length is 1, so result gets 0.8 at [0] and [10], 0.6 at [2] and -0.6
    // at [8]. If both inputs are zero, the divisions give NaN.
    float sqrt = (float) Math.sqrt((rotation[8] * rotation[8]) + (rotation[10] * rotation[10]));
    result[0] = rotation[10] / sqrt;
    result[2] = rotation[8] / sqrt;
    result[8] = (-rotation[8]) / sqrt;
    result[10] = rotation[10] / sqrt;
  }

  @Override
  public final boolean a() {
    Object supplier = this.d;
    // a records whether a network is active before the callback is registered, so it holds a
    // starting state even if the callback never fires.
    this.a = ((ConnectivityManager) ((MemoizedSupplier) supplier).get()).getActiveNetwork() != null;
    try {
      ((ConnectivityManager) ((MemoizedSupplier) supplier).get()).registerDefaultNetworkCallback((com.bumptech.glide.manager.t_2) this.f);
      return true;
    } catch (RuntimeException e) {
      if (Log.isLoggable("ConnectivityMonitor", 5)) {
        Log.w("ConnectivityMonitor", "Failed to register callback", e);
      }
      return false;
    }
  }

  public void f() {
    HandlerWrapper handler = (HandlerWrapper) this.f;
    // f() posts at most once each time a is set true, because a is cleared right after the post.
    if (!this.a) {
      return;
    }
    handler.post(new androidx.activity.d_2(this, 6));
    this.a = false;
  }

  public void b() throws IOException {
    // Hands this editor back to its cache through completeEdit with the flag set to false.
    DiskCache.completeEdit((DiskCache) this.f, this, false);
  }

  public Tuple c() {
    Intent intent = (Intent) this.c;
    String str = "android.support.customtabs.extra.SESSION";
    // A null binder is still stored under the session key when no session was given, so after this
    // step the extra is always present.
    if (!intent.hasExtra(str)) {
      Bundle bundle = new Bundle();
      bundle.putBinder(str, null);
      intent.putExtras(bundle);
    }
    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", this.a);
    intent.putExtras(new Bundle());
    intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
    int i = Build.VERSION.SDK_INT;
    // On API 24 and up, the default locale becomes an Accept-Language header unless the locale is
    // empty or such a header already exists. An existing headers bundle is reused, so its other
    // entries are kept.
    if (i >= 24) {
      String locale = LocaleCompat.getDefaultLocale();
      if (!TextUtils.isEmpty(locale)) {
        Bundle headers = intent.hasExtra("com.android.browser.headers") ? intent.getBundleExtra("com.android.browser.headers") : new Bundle();
        if (!headers.containsKey("Accept-Language")) {
          headers.putString("Accept-Language", locale);
          intent.putExtra("com.android.browser.headers", headers);
        }
      }
    }
    // On API 34 and up, ActivityOptions are created on first use and kept in f, so later calls
    // reuse them, and identity sharing is switched off.
    if (i >= 34) {
      if (((ActivityOptions) this.f) == null) {
        this.f = ActivityOptionsFactory.create();
      }
      ShareIdentityCompat.setEnabled((ActivityOptions) this.f, false);
    }
    ActivityOptions activityOptions = (ActivityOptions) this.f;
    Bundle options = activityOptions != null ? activityOptions.toBundle() : null;
    return new Tuple(intent, options, 10);
  }

  public File e() {
    File file;
    // The cache object is the lock, so the editor check, the flag update and mkdirs run under the
    // same lock as any other code that synchronizes on the cache.
    synchronized ((DiskCache) this.f) {
      CacheEntry entry = (CacheEntry) this.c;
      // Only the entry's current editor may write; any other editor gets an IllegalStateException.
      if (entry.currentEditor != this) {
        throw new IllegalStateException();
      }
      if (!entry.readable) {
        ((boolean[]) this.d)[0] = true;
      }
      file = entry.dirtyFiles[0];
      ((DiskCache) this.f).directory.mkdirs();
    }
    return file;
  }

  @Override
  public Object get() {
    // a is set while the registry is built, so a nested get() during module setup throws instead
    // of recursing.
    if (this.a) {
      throw new IllegalStateException(
          "Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather calling glide.getRegistry()!");
    }
    Trace.beginSection("Glide registry");
    this.a = true;
    try {
      return FixedMath.createRegistry((com.bumptech.glide.b_2) this.c, (List) this.d, (ModuleConfig) this.f);
    } finally {
      this.a = false;
      Trace.endSection();
    }
  }

  @Override
  public void i() {
    SparseArray sparseArray = (SparseArray) this.f;
    ((ExtractorOutput) this.c).i();
    if (this.a) {
      for (int i = 0; i < sparseArray.size(); i++) {
        ((SubtitleTrackOutput) sparseArray.valueAt(i)).suppressParsingErrors = true;
      }
    }
  }

  @Override
  public void l(SeekMap seekMap) {
    ((ExtractorOutput) this.c).l(seekMap);
  }

  @Override
  public TrackOutput p(int id, int type) {
    SparseArray sparseArray = (SparseArray) this.f;
    ExtractorOutput output = (ExtractorOutput) this.c;
    // Non-type-3 tracks set a and pass straight through, while type 3 tracks are wrapped once per
    // id. For example, calling p(5, 3) twice returns the same wrapper, and p(1, 2) returns the
    // underlying output and sets a.
    if (type != 3) {
      this.a = true;
      return output.p(id, type);
    }
    // Tracks of type 3 get a wrapping output, cached per id.
    SubtitleTrackOutput existing = (SubtitleTrackOutput) sparseArray.get(id);
    if (existing != null) {
      return existing;
    }
    SubtitleTrackOutput created = new SubtitleTrackOutput(output.p(id, type), (SubtitleParserFactory) this.d);
    sparseArray.put(id, created);
    return created;
  }

  /**
   * Removes the callback that a() registered, using the same memoized ConnectivityManager.
   */
  @Override
  public void unregister() {
    ((ConnectivityManager) ((MemoizedSupplier) this.d).get()).unregisterNetworkCallback((com.bumptech.glide.manager.t_2) this.f);
  }
}
