package app.screen;

import android.app.Activity;

import com.calvotor.style.daguerre.utils.PhotoAsset;

import java.lang.ref.WeakReference;

/**
 * What a save job reports to: its screen, held weakly, the asset it started from and the hash of
 * the job, so only the screen's current job is cleared when it ends.
 */
public final class SaveResultTask {
    public final WeakReference<Activity> activityRef;
    public final PhotoAsset originalAsset;
    public final int jobHash;

    public SaveResultTask(Activity activity, PhotoAsset originalAsset, int jobHash) {
        this.activityRef = new WeakReference<>(activity);
        this.originalAsset = originalAsset;
        this.jobHash = jobHash;
    }
}
