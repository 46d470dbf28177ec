package com.calvotor.style.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.sticker.StickerPack;
import util.AdManager;
import util.DeviceSupport;

/**
 * The sticker pack detail screen: no built screen opens it yet, so it is started by its intent
 * (extras type, index) from the home screen, with the catalogue in the cloud order: gold
 * (premium), hearts, basic, broken.
 */
@RunWith(RobolectricTestRunner.class)
public class ResDetailActivityTest {
    @ClassRule
    public static final ExternalResource server = Launcher.standInServer();

    public Activity home;

    @Before
    public void startApp() throws Exception {
        StickerPack.cachedPacks = null;
        home = Launcher.launch();
        Launcher.awaitRemoteConfig();
    }

    private ActivityController<ResDetailActivity> detail(int index) {
        Intent intent = new Intent(home, ResDetailActivity.class).putExtra("type", "sticker").putExtra("index", index);
        return Robolectric.buildActivity(ResDetailActivity.class, intent);
    }

    @Test
    public void detailShowsThePackAndOpensThePro() throws Exception {
        ResDetailActivity activity = detail(1).setup().get();
        RecyclerView list = activity.findViewById(R.id.details_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // header: the pack's name and sticker count; a pack not on the device lists no stickers
        assertEquals("Hearts", ((TextView) list.findViewById(R.id.pkg_name)).getText().toString());
        assertEquals("2 stickers", ((TextView) list.findViewById(R.id.pkg_item_count)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // not pro: the pro button shows and the action offers the rewarded ad
        TextView pro = activity.findViewById(R.id.pkg_preview_pro);
        assertEquals(View.VISIBLE, pro.getVisibility());
        assertEquals(activity.getString(R.string.sticker_rewarded),
                ((TextView) activity.findViewById(R.id.pkg_preview_action)).getText().toString());

        pro.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProPromoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sticker", next.getStringExtra("type"));
        assertEquals(1, next.getIntExtra("index", -1));

        activity.findViewById(R.id.pkg_preview_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardedAdUnlocksAPackButNotAPremiumOne() throws Exception {
        // premium: only pro makes it free, so its action leads to the pro screen
        ResDetailActivity gold = detail(0).setup().get();
        gold.findViewById(R.id.pkg_preview_action).performClick();
        assertEquals(ProPromoActivity.class.getName(),
                shadowOf(gold).getNextStartedActivity().getComponent().getClassName());
        assertFalse(gold.isFinishing());
        assertTrue(StickerPack.initCache(home)[0].needsPurchase());

        // hearts: the rewarded ad (stand-in) earns its reward, the pack is unlocked and the
        // screen closes when the ad does
        ResDetailActivity hearts = detail(1).setup().get();
        assertFalse(DeviceSupport.isPackUnlocked("hearts"));
        hearts.findViewById(R.id.pkg_preview_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceSupport.isPackUnlocked("hearts"));
        assertFalse(StickerPack.initCache(home)[1].needsPurchase());
        assertTrue(hearts.isFinishing());
    }

    @Test
    public void nativeAdShownFullScreenWhenNoRewardedAdIsHeld() throws Exception {
        // a native ad waits in the pool; the detail screen takes it, and its rewarded ad has not
        // come yet when the action is tapped
        shadowOf(Looper.getMainLooper()).idle();
        AdManager.nativePool.add(new com.google.android.gms.ads.nativead.NativeAd());
        ActivityController<ResDetailActivity> controller = detail(3);
        shadowOf(Looper.getMainLooper()).pause();
        ResDetailActivity broken = controller.create().start().resume().get();
        broken.findViewById(R.id.pkg_preview_action).performClick();
        Intent next = shadowOf(broken).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FullScreenAdActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();

        FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, next).setup().get();
        assertNotNull(((com.calvotor.style.daguerre.widget.TemplateView) ad.findViewById(R.id.full_ad_view)).getNativeAd());
        assertTrue(AdManager.pendingAds.isEmpty());
        // close is blocked for its first 3 seconds
        ad.findViewById(R.id.close_button).performClick();
        assertFalse(ad.isFinishing());
        assertFalse(DeviceSupport.isPackUnlocked("broken"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ad.findViewById(R.id.close_button).performClick();
        assertTrue(ad.isFinishing());
        // closing the ad unlocks the pack and closes the detail screen
        assertTrue(DeviceSupport.isPackUnlocked("broken"));
        assertTrue(broken.isFinishing());
        assertNull(AdManager.pendingAds.get(next.getIntExtra("adKey", 0)));
    }
}
