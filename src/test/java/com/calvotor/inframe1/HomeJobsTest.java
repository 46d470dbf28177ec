/*
 * Checks the home screen under Robolectric: the settings button opens a side drawer that back
 * closes before a second back leaves, a picked language is stored and applied on the next launch,
 * and the entry tiles start the picker with their mode extras. Each test launches a fresh activity
 * through Launcher.launch, and settle drives the drawer's animation by advancing the main looper
 * and scrolling the drawer by hand.
 */
package com.calvotor.inframe1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;

import com.calvotor.style.daguerre.activity.HomeActivity;
import com.calvotor.style.daguerre.activity.MainActivity;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.DeviceSupport;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /** Runs a second of frames: the drawer slides in View.computeScroll, which drawing calls */
    private static void settle(HomeActivity home) {
        // Sixty steps of 16 ms advance the looper by 960 ms in all. Calling computeScroll on each
        // step moves the drawer as a drawn frame would, since nothing draws here.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.drawer.computeScroll();
        }
    }

    @Test
    public void settingsButtonOpensTheDrawerAndBackClosesItThenLeaves() throws Exception {
        HomeActivity home = (HomeActivity) Launcher.launch();
        settle(home);
        home.settingButton.performClick();
        settle(home);
        assertTrue(home.drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(home.settingButton.isSelected());

        // The first back press only closes the drawer and clears the button's selected state, so
        // the activity stays.
        home.getOnBackPressedDispatcher().onBackPressed();
        settle(home);
        assertFalse(home.drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.settingButton.isSelected());
        assertFalse(home.isFinishing());

        // With no drawer open, back finishes the activity at once, with no looper time needed.
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pickedLanguageIsStoredAndAppliedToTheScreens() throws Exception {
        HomeActivity home = (HomeActivity) Launcher.launch();
        assertTrue(home.findViewById(R.id.lang_en).isSelected());
        home.findViewById(R.id.lang_zh_cn).performClick();
        // The pick is written at once under the key language, and the empty default makes a
        // missing key fail.
        assertEquals("zh-Hans", home.getSharedPreferences(DeviceSupport.prefsName, 0).getString("language", ""));

        // Simplified Chinese outside its regions (the device is en_US) is shown as zh_CN
        HomeActivity again = (HomeActivity) Launcher.launch();
        // The locale is read from the new activity's resource configuration, so the choice is
        // applied at creation and not only stored.
        assertEquals(new Locale("zh", "CN"), again.getResources().getConfiguration().getLocales().get(0));
        assertTrue(again.findViewById(R.id.lang_zh_cn).isSelected());
        assertFalse(again.findViewById(R.id.lang_en).isSelected());
    }

    @Test
    public void entriesOpenThePickerInTheirModesOncePerSecond() throws Exception {
        HomeActivity home = (HomeActivity) Launcher.launch();
        View collage = home.findViewById(R.id.entry_collage);
        collage.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The defaults passed to the getters, 0 and true, are the opposite of the expected values,
        // so a missing extra fails.
        assertEquals(4, intent.getIntExtra("mode", 0));
        assertFalse(intent.getBooleanExtra("video", true));
        // No looper time passes between the clicks, so the second click falls inside the second
        // and starts nothing.
        collage.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A different entry starts right away after the collage click, so the guard does not block
        // across entries.
        home.findViewById(R.id.entry_video).performClick();
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("mode", 0));
        assertTrue(intent.getBooleanExtra("video", false));
        assertEquals("Entry", home.analytics.events.get(home.analytics.events.size() - 1).first);
    }
}
