/*
 * Builds the home screen. onCreate closes a duplicate launcher start, lays the window out edge to
 * edge, attaches a DrawerToggle for the settings button and language picker, and sets action-bar
 * and entry margins from the screen size. initViews attaches click listeners, with codes 0 to 2,
 * and a back-press callback. onEntryButtonClick logs an "Entry" event and opens MainActivity in
 * video or non-video mode, depending on which entry view was tapped.
 */
package com.calvotor.style.daguerre.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.n0_2;

import analytics.Analytics;
import app.display.AppUtils;

import com.bumptech.glide.e_2;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.math.CGSize;

import home.DrawerToggle;
import home.HomeClickListener;

import launch.ActivityLauncher;

import util.NavStyle;
import util.UiUtils;

public class HomeActivity extends BaseActivity {
    public DrawerLayout drawer;
    public ImageButton settingButton;
    public boolean drawerLocked;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched again from the launcher while a task already exists
        if(!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                // Returning right after finish skips setContentView and every view lookup below,
                // so this duplicate instance never builds a layout.
                finish();
                return;
            }
        }
        final View decorView = getWindow().getDecorView();
        // These flags let the layout start at the very top of the window, which is why the action
        // bar's top margin is set explicitly further down.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_home);
        CGSize size = AppUtils.getScreenSize(this);
        float scrWidth = size.width;

        settingButton = (ImageButton) findViewById(R.id.setting_button);
        drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        ImageView bg = (ImageView) findViewById(R.id.home_bg);
        FrameLayout languagePick = (FrameLayout) findViewById(R.id.language_pick);
        // The last argument is true only when the width exceeds 540, so a width of 1080 gives true
        // and 480 gives false.
        DrawerToggle drawerToggle = new DrawerToggle(this, drawer, settingButton, languagePick, scrWidth > 540.0f);
        drawer.addDrawerListener(drawerToggle);

        RelativeLayout actionBar = (RelativeLayout) findViewById(R.id.main_action_bar);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) actionBar.getLayoutParams();
        params.topMargin = e_2.q(this) + (int) e_2.l(this, 10);

        // Wider screens get a margin under the entry buttons
        if(size.width / size.height >= 0.5590062f) {
            // Both layout-param casts assume the views sit in parents that use MarginLayoutParams;
            // any other kind throws ClassCastException.
            View entries = findViewById(R.id.entry);
            ViewGroup.MarginLayoutParams entryParams = (ViewGroup.MarginLayoutParams) entries.getLayoutParams();
            // The 12 is multiplied by the display density before it goes through the same
            // conversion call used for the action-bar offset.
            entryParams.bottomMargin = (int) e_2.l(this, getResources().getDisplayMetrics().density * 12.0f);
        }


        // The navigation bar style follows dark mode, so the bar contrasts with the theme.
        NavStyle navStyle = isDarkMode() ? NavStyle.NAV_STYLE_DARK : NavStyle.NAV_STYLE_LIGHT;
        UiUtils.setNavigationBarStyle(getWindow(), navStyle, 0);
    }

    @Override
    public final void initViews() {
        // The settings button is always present, while the collage and video entries are
        // null-checked so that a layout without them does not crash.
        findViewById(R.id.setting_button).setOnClickListener(new HomeClickListener(this, 0));
        View collageButton = findViewById(R.id.entry_collage);
        if(collageButton != null) {
            collageButton.setOnClickListener(new HomeClickListener(this, 1));
        }
        View videoButton = findViewById(R.id.entry_video);
        if(videoButton != null) {
            videoButton.setOnClickListener(new HomeClickListener(this, 2));
        }

        // Registers a back-press callback with the activity's dispatcher.
        getOnBackPressedDispatcher().addCallback(new n0_2(2, this, true));
    }

    public void onEntryButtonClick(View view) {
        // Any view other than entry_video counts as non-video, the collage entry included.
        boolean video = view.getId() == R.id.entry_video;

        String[] args = new String[] {"video", String.valueOf(video)};
        Analytics.logEvent(analytics, "Entry", args);
        Intent intent = new Intent(this, MainActivity.class);
        // Mode is 1 for video and 4 otherwise, and the boolean is also sent separately as "video".
        intent.putExtra("mode", video ? 1 : 4).putExtra("video", video);
        ActivityLauncher.startActivity(this, intent);
    }
}
