package l3;

import com.calvotor.style.daguerre.effect.EffectActivity;

import m3.RenderCallback;

/**
 * Shows a finished render on the main thread; after a drag ends the controls follow the params.
 */
public final class ProgressUpdater implements Runnable {
    public final RenderCallback task;
    public final EffectActivity activity;
    public final boolean onUpMode;

    public ProgressUpdater(RenderCallback task, EffectActivity activity, boolean onUpMode) {
        this.task = task;
        this.activity = activity;
        this.onUpMode = onUpMode;
    }

    @Override
    public void run() {
        activity.previewImage.setImageBitmap(activity.renderedBitmap);
        if (onUpMode) {
            activity.updateControls();
        }
    }
}
