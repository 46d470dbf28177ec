package com.calvotor.inframe1;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/** Test helper: starts the manifest's launcher activity as the home screen would be started, and screenshots. */
public final class Launcher {
    private Launcher() {}

    /** Resolves the MAIN/LAUNCHER intent from the manifest and drives the activity to RESUMED. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The stand-in server for a test class (@ClassRule): started before its tests, stopped after them. */
    public static ExternalResource standInServer() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                StandInServer.start();
            }

            @Override
            protected void after() {
                StandInServer.stop();
            }
        };
    }

    /** Waits (at most 10 s) until the remote config fetched at start has written its order lists, the filter order last. */
    public static void awaitRemoteConfig() throws InterruptedException {
        File filterOrder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cloud_filter_order");
        for (int i = 0; i < 400 && filterOrder.length() == 0; i++) {
            Thread.sleep(25);
        }
    }

    /** Starts the activity that the given one last started, from its intent, and drives it to RESUMED. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Draws the window's decor view (needs @GraphicsMode(NATIVE)) into a PNG file. */
    public static File screenshot(Activity activity, String path) throws IOException {
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
