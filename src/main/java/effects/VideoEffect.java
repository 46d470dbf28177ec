package effects;

import android.content.Context;

/**
 * A video effect template: how long a new effect of it lasts at least (duration) and at most.
 */
public final class VideoEffect {
    public static final VideoEffect[] EFFECTS = {
            new VideoEffect(0, 1500L, 3000L), new VideoEffect(1, 1500L, 3000L), new VideoEffect(2, 1000L, 2000L)};
    public final int id;
    public final long duration;
    public final long maxDuration;

    public VideoEffect(int id, long duration, long maxDuration) {
        this.id = id;
        this.duration = duration;
        this.maxDuration = maxDuration;
    }

    public static VideoEffect[] all() {
        return EFFECTS;
    }

    public static VideoEffect[] all(Context context) {
        return EFFECTS;
    }
}
