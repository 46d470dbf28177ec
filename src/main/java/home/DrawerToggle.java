/*
 * Ties a settings button to a drawer and fills a language picker inside it. The constructor
 * inflates one item per supported language into a vertical list in a ScrollView in languagePick.
 * Each item is tagged with its supportedLanguages entry, and the one in use is selected. A tap
 * stores that entry under "language" and recreates the activity. Drawer callbacks rotate the
 * button with the slide and mark it selected while fully open.
 */
package home;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import app.display.LocaleUtils;

import com.calvotor.inframe1.R;

import util.DeviceSupport;

/**
 * Follows the settings drawer: the settings button turns with the drawer and shows it open.
 */
public final class DrawerToggle implements DrawerLayout.DrawerListener {
    public final Activity activity;
    public final DrawerLayout drawer;
    public final ImageButton settingButton;
    public final FrameLayout languagePick;
    public final boolean wide;

    public DrawerToggle(Activity activity, DrawerLayout drawer, ImageButton settingButton,
                        FrameLayout languagePick, boolean wide) {
        this.activity = activity;
        this.drawer = drawer;
        this.settingButton = settingButton;
        this.languagePick = languagePick;
        this.wide = wide;

        // The drawer lists the languages the app knows, the one in use selected.
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // The stored "language" value, or an empty string when none is stored, goes with the
        // current locale to findLanguageIndex. If the returned index matches no item, no item
        // shows as selected.
        int current = LocaleUtils.findLanguageIndex(DeviceSupport.getString("language", ""), LocaleUtils.getLocale());
        for (int i = 0; i < LocaleUtils.supportedLanguages.length; i++) {
            TextView item = (TextView) activity.getLayoutInflater().inflate(R.layout.language_item, list, false);
            // The id, name and language arrays are read with the same index, so they must be in
            // the same order and at least as long as supportedLanguages.
            item.setId(LocaleUtils.languageIds[i]);
            item.setText(LocaleUtils.languageNames[i]);
            item.setTag(LocaleUtils.supportedLanguages[i]);
            item.setSelected(i == current);
            item.setOnClickListener(this::onLanguageClick);
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        languagePick.addView(scroll);
    }

    /** Stores the picked language; the recreated screen shows it. */
    public void onLanguageClick(View view) {
        DeviceSupport.putString(activity, "language", (String) view.getTag());
        // Recreating rebuilds the screen, including this list, so the newly stored choice is what
        // gets read and shown.
        activity.recreate();
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // slideOffset runs from 0 when closed to 1 when open, so the button turns from 0 to 90
        // degrees; half open gives 45.
        settingButton.setRotation(90.0f * slideOffset);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        settingButton.setSelected(true);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        settingButton.setSelected(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
