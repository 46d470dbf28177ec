package com.calvotor.inframe1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.calvotor.style.daguerre.activity.HomeActivity;
import com.calvotor.style.daguerre.application.DaguerreApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.DeviceSupport;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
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
}
