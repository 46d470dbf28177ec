package com.google.android.material.color.utilities;

import java.util.Comparator;

/**
 * Comparators of the app's sorted tables; id chooses the table.
 */
public final class h_2 implements Comparator<String> {
    public final int id;

    public h_2(int id) {
        this.id = id;
    }

    @Override
    public int compare(String a, String b) {
        switch (id) {
            case 28:
                // LocaleUtils.supportedLanguages, sorted by language code
                return a.compareTo(b);
            default:
                return 0;
        }
    }
}
