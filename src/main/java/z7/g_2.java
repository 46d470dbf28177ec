package z7;

/**
 * Runs after a host has shown its rewarded ad.
 */
public final class g_2 {
    // A rewarded ad is single-use, so the host lets go of the one it has shown.
    public static void d(AdUnlockCallback host) {
        host.d(null);
    }
}
