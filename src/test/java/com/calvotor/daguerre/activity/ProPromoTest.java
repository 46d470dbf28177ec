/*
 * Opens the pro promo screen from the editor through the watermark dialog's neutral button. Checks
 * the launch tag, the plan list with its products and formatted prices, and the automatic page
 * turn. A tap on subscribe must neither make the app ad-free nor close the screen.
 */
package com.calvotor.daguerre.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvotor.inframe1.Launcher;
import com.calvotor.inframe1.MediaStoreProvider;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.ProPromoActivity;
import com.revenuecat.purchases.models.StoreProduct;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.DeviceSupport;

@RunWith(RobolectricTestRunner.class)
public class ProPromoTest {
    @Before
    public void setUp() {
        MediaStoreProvider.install();
    }

    @Test
    public void proButtonShowsUnpaidPlansAndSubscribingDoesNotMakePro() throws Exception {
        VideoEditActivity editor = VideoEditActivityTest.open(VideoEditActivityTest.video("a.wav"));
        // the watermark dialog's pro button
        new com.facebook.login.b_2(editor, 4).onClick(null, DialogInterface.BUTTON_NEUTRAL);
        ProPromoActivity promo = (ProPromoActivity) Launcher.next(editor);
        // The promo keeps the "watermark" tag it was launched with as the pair's first value.
        assertEquals("watermark", promo.launchParams.first);
        // Runs the posted main-thread work before the plan views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, promo.findViewById(R.id.plan_list).getVisibility());
        assertTrue(promo.findViewById(R.id.pro_sub_action).isEnabled());
        // the plans carry their products and prices from the billing catalogue (stubs/billing/products.json)
        TextView monthly = promo.findViewById(R.id.monthly_plan);
        TextView annual = promo.findViewById(R.id.annual_plan);
        assertEquals("pro_monthly:monthly", ((StoreProduct) monthly.getTag()).getId());
        assertEquals("pro_annual:annual", ((StoreProduct) annual.getTag()).getId());
        assertEquals(promo.getString(R.string.pro_plan_price_monthly, "$2.99"), monthly.getText().toString());
        // $1.67 is $19.99 divided by 12, rounded to cents.
        assertEquals(promo.getString(R.string.pro_plan_price_annual, "$19.99", "$1.67"), annual.getText().toString());
        // the pages turn on their own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After 2000 ms of main-looper time the pager has advanced to page 1.
        assertEquals(1, promo.pager.getCurrentItem());

        promo.findViewById(R.id.pro_sub_action).performClick();
        // Once the tap's posted work has run, the app is still not ad-free and the promo stays
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DeviceSupport.isAdFree());
        assertFalse(promo.isFinishing());
    }
}
