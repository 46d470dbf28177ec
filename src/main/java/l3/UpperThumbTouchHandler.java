package l3;

import com.calvotor.style.daguerre.effect.EffectActivity;

/** Drags the range band's top edge. */
public final class UpperThumbTouchHandler extends RangeEdgeTouchHandler {
    public UpperThumbTouchHandler(EffectActivity activity) {
        super(activity, -1f);
    }
}
