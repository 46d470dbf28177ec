package filters;

import unlock.PreviewElement;
import util.DeviceSupport;

/**
 * A named colour filter preset, in list order. A locked preset is open to pro users and, unless
 * adUnlockDisabled, to whoever watches a rewarded ad for it; premium ones are pro only.
 */
public class FilterPreset implements PreviewElement {
    public final String name;
    public final boolean locked;
    public final boolean premium;
    public final boolean adUnlockDisabled;
    // set by a rewarded ad, for as long as the app runs
    public boolean unlocked;

    public FilterPreset(String name) {
        this(name, false, false);
    }

    public FilterPreset(String name, boolean locked, boolean premium) {
        this.name = name;
        this.locked = locked;
        this.premium = premium;
        this.adUnlockDisabled = premium;
    }

    private static final FilterPreset[] all = {
            new FilterPreset("Original"), new FilterPreset("Mono"), new FilterPreset("Sepia"), new FilterPreset("Vivid"),
            new FilterPreset("Fade"), new FilterPreset("Warm", true, false), new FilterPreset("Cool", true, true)};

    public static FilterPreset[] all() {
        return all;
    }

    public boolean isLocked() {
        return locked && !unlocked && !DeviceSupport.isAdFree();
    }

    public boolean isPremium() {
        return premium;
    }

    @Override
    public void unlock() {
        unlocked = true;
    }
}
