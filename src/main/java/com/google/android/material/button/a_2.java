package com.google.android.material.button;

import java.util.Comparator;

import app.display.AppUtils;
import app.sticker.StickerPack;

/**
 * Lambda group; case 3, the one built code constructs: orders sticker packs by the cloud order,
 * entries (pack id << 32) | order; packs missing from it sort last.
 */
public final class a_2 implements Comparator<Object> {
    public final long[] order;
    public final int kind;

    public a_2(long[] order, int kind) {
        this.order = order;
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            default: { // 3
                int ai = AppUtils.binarySearchId(order, (long) ((StickerPack) a).getResId() << 32);
                int bi = AppUtils.binarySearchId(order, (long) ((StickerPack) b).getResId() << 32);
                long as = ai >= 0 ? order[ai] & 0xFFFFFFFFL : 10000L;
                long bs = bi >= 0 ? order[bi] & 0xFFFFFFFFL : 10000L;
                return Long.compare(as, bs);
            }
        }
    }
}
