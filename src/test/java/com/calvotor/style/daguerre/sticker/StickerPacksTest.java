package com.calvotor.style.daguerre.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.application.DaguerreApp;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sticker.StickerPack;
import server.StandInServer;
import util.DeviceSupport;

@RunWith(RobolectricTestRunner.class)
public class StickerPacksTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    public Activity home;

    /** The app starts to its home screen and stores the remote config's sticker order */
    @Before
    public void startApp() throws Exception {
        StickerPack.cachedPacks = null;
        home = Launcher.launch();
        DaguerreApp app = (DaguerreApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(DeviceSupport.prefsName, 0);
        for (int i = 0; i < 400 && prefs.getInt("minWebViewVer", 0) == 0; i++) {
            Thread.sleep(25);
        }
        app.scheduler.submit(() -> { }).get();
        assertTrue(new File(app.getCacheDir(), "cloud_sticker_order").length() > 0);
    }

    @Test
    public void catalogueListsThePacksInTheCloudOrder() {
        StickerPack[] packs = StickerPack.initCache(home);
        int[] ids = new int[packs.length];
        for (int i = 0; i < packs.length; i++) {
            ids[i] = packs[i].getResId();
        }
        // the config orders gold, hearts, basic; the pack it does not name comes last, and the
        // pack hidden for English is not listed
        assertArrayEquals(new int[]{R.array.sticker_pack_gold, R.array.sticker_pack_hearts,
                R.array.sticker_pack_basic, R.array.sticker_pack_broken}, ids);

        StickerPack basic = packs[2];
        assertTrue(basic.isBundled && basic.loaded);
        assertEquals(2, basic.getStickers().length);
        assertFalse(basic.needsPurchase());
        // packs not downloaded yet: nothing on disk, their download under git.example
        StickerPack hearts = packs[1];
        assertFalse(hearts.loaded);
        assertEquals("https://git.example/stickers/hearts.zip", hearts.downloadUrl);
        assertEquals(2, hearts.version);
        assertEquals(1, DeviceSupport.getInt(0, "stickerMigration"));
    }
}
