package com.calvotor.style.daguerre.style;

import android.view.View;

/**
 * One entry of the style strip: a collage frame, shown under its name.
 */
public class StyleItem {
    public final int id;
    public final String title;

    public StyleItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public static StyleItem[] load(String[] names) {
        StyleItem[] items = new StyleItem[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = new StyleItem(View.generateViewId(), names[i]);
        }
        return items;
    }
}
