package com.calvotor.inframe1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.calvotor.style.daguerre.activity.HomeActivity;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.facebook.appevents.codeless.a_2;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import util.DeviceSupport;
import util.NetworkClient;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    // Before the application is created, so its remote config fetch finds the server.
    @ClassRule
    public static final ExternalResource server = Launcher.standInServer();

    @Test
    public void appStartsToItsHomeScreen() throws Exception {
        DaguerreApp app = (DaguerreApp) RuntimeEnvironment.getApplication();
        assertSame(app, DaguerreApp.instance);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(app.getString(R.string.app_name), DeviceSupport.prefsName);
        // native-lib is absent: the failure path ran and native rendering stays off
        assertTrue(!app.nativeLoaded);

        Activity activity = Launcher.launch();
        assertTrue(activity instanceof HomeActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.entry_collage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.entry_video).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_button).getVisibility());
        assertNotNull(((HomeActivity) activity).analytics);
    }

    @Test
    public void remoteConfigFetchedAtStartIsStored() throws Exception {
        DaguerreApp app = (DaguerreApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(DeviceSupport.prefsName, 0);
        // the order lists are written last, off the main thread, the filter order last of them
        File styleOrder = new File(app.getCacheDir(), "cloud_style_order");
        Launcher.awaitRemoteConfig();
        assertEquals(90, prefs.getInt("minWebViewVer", 0));
        assertEquals(1, DeviceSupport.getInt(0, "showNativeOnShare"));
        assertEquals(1, DeviceSupport.getInt(0, "newVideoEvaluator"));
        // nativeRender is off and this model is not on the white list
        assertEquals(0, prefs.getInt("cloudNativeRender", -1));
        // the order lists are written off the main thread: five styles, three sticker packs
        app.scheduler.submit(() -> { }).get();
        assertEquals(5 * 8, new File(app.getCacheDir(), "cloud_style_order").length());
        assertEquals(3 * 8, new File(app.getCacheDir(), "cloud_sticker_order").length());

        // a config the server does not hold leaves the stored values as they are
        CountDownLatch done = new CountDownLatch(1);
        NetworkClient.get("https://files.config-host.example/config/absent.json", (json, error) -> {
            new a_2(19, app, app).onJsonResult(json, error);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(90, prefs.getInt("minWebViewVer", 0));
        assertEquals(1, DeviceSupport.getInt(0, "showNativeOnShare"));
    }
}
