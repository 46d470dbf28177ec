package app.style;

import java.util.Comparator;

import app.display.AppUtils;

/**
 * Comparator for StyleDescriptor that specifies an ordering based on the given table index.
 */
public final class StyleOrderComparator implements Comparator<StyleDescriptor> {
    public final int tableIndex;

    public StyleOrderComparator(int tableIndex) {
        this.tableIndex = tableIndex;
    }

    @Override
    public int compare(StyleDescriptor a, StyleDescriptor b) {
        // Table entries hold styleId in the high 32 bits and the order in the low 32, as the mask
        // below reads them.
        long ak = (long) a.styleId << 32;
        long bk = (long) b.styleId << 32;
        long[] cacheKeys = StyleDescriptor.cacheKeys[tableIndex];
        int ai = AppUtils.binarySearchId(cacheKeys, ak);
        int bi = AppUtils.binarySearchId(cacheKeys, bk);
        // styles missing from the table sort last
        long as = ai >= 0 ? cacheKeys[ai] & 0xFFFFFFFFL : 10000L;
        long bs = bi >= 0 ? cacheKeys[bi] & 0xFFFFFFFFL : 10000L;
        // e.g. the entry (7 << 32) | 3 puts style 7 at order 3; absent styles share 10000 and
        // compare equal.
        return Long.compare(as, bs);
    }
}
