package util;

import java.util.HashMap;

/**
 * Rewarded-ad load callbacks by ad unit.
 */
public final class RewardedCallbackMap<K, V> extends HashMap<K, V> {
}
