/*
 * Static one-line wrappers over LocaleList equality, HashMap lookup and update, and
 * CompletableFuture creation and failure.
 */
package app.work;

import android.os.LocaleList;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.internal.client.zzen;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;

public abstract class ConcurrencyUtils {
    public static boolean isLocaleListEqual(Object o1, LocaleList l2) {
        // The receiver is l2, so l2 must be non-null, while o1 may be any object.
        return l2.equals(o1);
    }

    public static Object getValueOrDefault(HashMap hashMap, String string) {
        // A missing key yields the boxed Integer 0, not null.
        return hashMap.getOrDefault(string, 0);
    }

    public static CompletableFuture createFuture() {
        return new CompletableFuture();
    }

    public static void doNothing() {
    }

    public static void computeEntry(HashMap hashMap, AdFormat adFormat, zzen zzenVar) {
        // As with HashMap.compute, a null result from the function removes the entry.
        hashMap.compute(adFormat, zzenVar);
    }

    public static void failFuture(CompletableFuture completableFuture, Exception ex) {
        completableFuture.completeExceptionally(ex);
    }

    public static void failFutureWithThrowable(CompletableFuture completableFuture, Throwable th) {
        completableFuture.completeExceptionally(th);
    }
}
