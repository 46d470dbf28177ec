package app.display;

import com.calvotor.style.daguerre.effect.VideoEffectItem;

import java.util.ArrayList;

/**
 * The video effects that cover one time of the timeline.
 */
public final class CacheEntry {
    public final ArrayList<VideoEffectItem> effects;

    public CacheEntry(ArrayList<VideoEffectItem> effects) {
        this.effects = effects;
    }
}
