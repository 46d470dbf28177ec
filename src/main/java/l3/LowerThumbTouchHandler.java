package l3;

import com.calvotor.style.daguerre.effect.EffectActivity;

/** Drags the range band's bottom edge. */
public final class LowerThumbTouchHandler extends RangeEdgeTouchHandler {
    public LowerThumbTouchHandler(EffectActivity activity) {
        super(activity, 1f);
    }
}
