/*
 * Applies the saved language choice to each activity as it is created and keeps a weak reference
 * to the most recently resumed activity. When the tracked activity stops, the app counts as gone
 * to the background. In that case it posts a background event, queues a top-priority QuitTask on
 * the current RenderScheduler, and clears RenderScheduler.current. The resumed and stopped
 * callbacks share state only through DaguerreApp.ForegroundActivityHolder.
 */
package com.calvotor.style.daguerre.application;

import util.DeviceSupport;
import util.ResourceStrings;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import event.EventTracker;
import event.EventType;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import render.QuitTask;
import render.RenderCallback;
import render.RenderScheduler;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // An empty value means no saved choice, and the activity keeps the device locale.
        String localeCode = DeviceSupport.getString("language", "");
        if (localeCode.length() > 0) {
            String countryCode = ResourceStrings.getCountry().toUpperCase(Locale.ROOT);
            String langCode = localeCode;
            // Script tags become language "zh" with a region. If "zh-Hant" is saved and the device
            // country "US" is not in hantRegions, the locale becomes zh_TW. Any other saved code
            // is used as the language with the device country.
            if ("zh-Hans".equals(localeCode)) {
                langCode = "zh";
                if (!Arrays.asList(ResourceStrings.hansRegions)
                        .contains(countryCode.toUpperCase(Locale.ROOT))) {
                    countryCode = "CN";
                }
            } else if ("zh-Hant".equals(localeCode)) {
                langCode = "zh";
                if (!Arrays.asList(ResourceStrings.hantRegions)
                        .contains(countryCode.toUpperCase(Locale.ROOT))) {
                    countryCode = "TW";
                }
            }
            Locale selectedLocale = new Locale(langCode, countryCode);
            ResourceStrings.applyLocale(activity, selectedLocale);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        Reference<Activity> current = DaguerreApp.ForegroundActivityHolder.instance.activity;
        // Logs "enter foreground" only when nothing live is tracked or the same activity resumes
        // again. A switch between two live activities is not logged. The reference is replaced in
        // every case.
        if (current == null || current.get() == null || current.get() == activity) {
            Log.w("DaguerreApp", "enter foreground " + activity);
        }
        DaguerreApp.ForegroundActivityHolder.instance.activity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        Reference<Activity> current = DaguerreApp.ForegroundActivityHolder.instance.activity;
        // Acts only when the stopped activity is the tracked one, or when nothing live is tracked.
        // An older activity that stops after a newer one has resumed is ignored, because the
        // holder already points to the newer one.
        if (current == null || current.get() == null || current.get() == activity) {

            EventTracker.Holder.instance.post(this, EventType.APP_ENTER_BACKGROUND, null);

            RenderScheduler renderQueue = RenderScheduler.current;
            if (renderQueue != null) {
                RenderCallback r = new QuitTask();
                LinkedBlockingQueue<RenderCallback> queue = renderQueue.queue;
                // Raises the scheduler's priority ceiling and the task's priority to the maximum
                // before enqueueing, so no queued task outranks the quit task.
                renderQueue.maxPriority.set(Integer.MAX_VALUE);
                r.priority = Integer.MAX_VALUE;
                try {
                    queue.put(r);
                } catch (InterruptedException ex) {
                    Log.e("OpenGLRenderQueue", ex.toString());
                }
                Log.d("OpenGLRenderQueue", "add task:" + r + " count:" + queue.size());
            }
            // Cleared whether or not a scheduler existed, so later code will not reuse one that
            // has been told to quit.
            RenderScheduler.current = null;
            Log.w("DaguerreApp", "enter background " + activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }
}
