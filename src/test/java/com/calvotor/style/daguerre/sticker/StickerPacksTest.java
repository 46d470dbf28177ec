package com.calvotor.style.daguerre.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.application.DaguerreApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.pro.ItemUnlockCallback;
import app.sticker.StickerPack;
import event.EventTracker;
import event.EventType;
import storage.FileStorage;
import util.DeviceSupport;

@RunWith(RobolectricTestRunner.class)
public class StickerPacksTest {
    @ClassRule
    public static final ExternalResource server = Launcher.standInServer();

    public Activity home;

    /** The app starts to its home screen and stores the remote config's sticker order */
    @Before
    public void startApp() throws Exception {
        StickerPack.cachedPacks = null;
        home = Launcher.launch();
        DaguerreApp app = (DaguerreApp) RuntimeEnvironment.getApplication();
        // the filter order is the last list written
        Launcher.awaitRemoteConfig();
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

    /** Records what a pack's load reports */
    static final class Recorder implements ItemUnlockCallback {
        final List<Float> progress = new ArrayList<>();
        Boolean loaded;

        @Override
        public void onItemProgress(int index, float value) {
            progress.add(value);
        }

        @Override
        public void onItemLoaded(int index, boolean success) {
            loaded = success;
        }
    }

    static Recorder load(Activity activity, StickerPack pack) throws InterruptedException {
        Recorder recorder = new Recorder();
        pack.loadWithCallback(activity, recorder);
        for (int i = 0; i < 400 && recorder.loaded == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return recorder;
    }

    @Test
    public void packNotOnTheDeviceDownloadsFromTheServer() throws Exception {
        StickerPack[] packs = StickerPack.initCache(home);
        StickerPack hearts = packs[1];
        List<Object> loadedEvents = new ArrayList<>();
        EventTracker.Holder.instance.register(EventType.STICKER_PACK_LOADED, event -> loadedEvents.add(event.sender));

        Recorder recorder = load(home, hearts);
        assertEquals(Boolean.TRUE, recorder.loaded);
        assertFalse(recorder.progress.isEmpty());
        assertEquals(1f, recorder.progress.get(recorder.progress.size() - 1), 0f);
        assertTrue(hearts.loaded && !hearts.isLoading());
        assertEquals(List.of(hearts), loadedEvents);
        // the stickers are listed from the unpacked items.json, their files in the pack's folder
        File folder = new File(FileStorage.getPath("stickers", "hearts"));
        assertEquals(2, hearts.getStickers().length);
        assertEquals(2, hearts.version);
        assertEquals(new File(folder, "heart_red.png").getPath(), hearts.getStickers()[0].previewPath);
        assertTrue(hearts.getStickers()[1].isMask());
        assertTrue(new File(hearts.getStickers()[1].filePath).isFile());
        // once on the device, a second load answers at once
        assertEquals(Boolean.TRUE, load(home, hearts).loaded);

        // an archive whose items.json names a file it does not hold leaves no pack behind
        StickerPack broken = packs[3];
        assertEquals(Boolean.FALSE, load(home, broken).loaded);
        assertFalse(broken.loaded);
        assertFalse(new File(FileStorage.getPath("stickers", "broken")).exists());
    }
}
