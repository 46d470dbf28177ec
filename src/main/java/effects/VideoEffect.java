package effects;

import android.content.Context;

import com.calvotor.inframe1.R;

import unlock.PreviewElement;
import util.DeviceSupport;

/**
 * A video effect template: how long a new effect of it lasts at least (duration) and at most,
 * its title and thumbnail in the picker. A locked effect is open to pro users and, unless only
 * pro unlocks it, to a rewarded ad.
 */
public final class VideoEffect implements PreviewElement {
    public static final VideoEffect[] EFFECTS = {
            new VideoEffect(0, 1500L, 3000L, "Shake", false, false),
            new VideoEffect(1, 1500L, 3000L, "Glitch", true, false),
            new VideoEffect(2, 1000L, 2000L, "Flash", true, true)};
    public final int id;
    public final long duration;
    public final long maxDuration;
    public final String title;
    public final Object thumbnail = R.drawable.ic_effect_thumb;
    public final boolean locked;
    public final boolean proOnly;
    public boolean unlocked;

    public VideoEffect(int id, long duration, long maxDuration, String title, boolean locked, boolean proOnly) {
        this.id = id;
        this.duration = duration;
        this.maxDuration = maxDuration;
        this.title = title;
        this.locked = locked;
        this.proOnly = proOnly;
    }

    public static VideoEffect[] all() {
        return EFFECTS;
    }

    public static VideoEffect[] all(Context context) {
        return EFFECTS;
    }

    public boolean isUnlocked() {
        return !locked || unlocked || DeviceSupport.isAdFree();
    }

    public boolean isProOnly() {
        return proOnly;
    }

    @Override
    public void unlock() {
        unlocked = true;
    }
}
