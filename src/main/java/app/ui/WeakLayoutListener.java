package app.ui;

import android.app.Activity;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Runs its task on the first layout of the activity's content, then removes itself. Nothing runs
 * once the activity has been collected.
 */
public final class WeakLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final Runnable task;
    public final WeakReference<? extends Activity> reference;

    public WeakLayoutListener(Runnable task, WeakReference<? extends Activity> reference) {
        this.task = task;
        this.reference = reference;
    }

    @Override
    public void onGlobalLayout() {
        Activity activity = reference.get();
        if (activity == null) {
            return;
        }
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        task.run();
    }
}
