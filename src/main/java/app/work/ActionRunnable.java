/*
 * Carries a kind code and three loosely typed slots for a background task tied to a share screen.
 * The image-loading path reads a weak reference to the activity from arg and a path string from
 * extra. It loads the image off the caller's thread, then hands the result back through the
 * activity's UI thread.
 */
package app.work;

import com.calvotor.daguerre.activity.ShareActivity;

import java.lang.ref.WeakReference;

import v6.ShareTarget;

import app.display.AppUtils;
import app.display.ImageResult;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public Object target;
    public Object arg;
    public Object extra;

    @Override
    public final void run() {
        int kind = this.kind;
        // The switch has only a default branch, so every kind value, including 11, runs the
        // image-loading steps below.
        switch (kind) {
            default:
                ShareActivity shareActivity = (ShareActivity) ((WeakReference<ShareActivity>) this.arg).get();
                if (shareActivity != null) {
                    shareActivity.runOnUiThread(new com.revenuecat.purchases.amazon.a_2(shareActivity, 17));
                }
                WeakReference<ShareActivity> reference = (WeakReference<ShareActivity>) this.arg;
                final ShareActivity shareActivity1 = reference.get();
                // When the activity has already been collected, no load is tried and the result
                // carries an IllegalStateException with no image.
                ImageResult imageResult = shareActivity1 != null ? AppUtils.loadImage(shareActivity1, (String) this.extra) : new ImageResult(null, new IllegalStateException("Can not get app context"));
                // The reference is read again because the activity may have been collected during
                // the load.
                final ShareActivity shareActivity2 = reference.get();
                if (shareActivity2 == null) return;
                shareActivity2.isProcessing = false;
                shareActivity2.runOnUiThread(new androidx.emoji2.text.l(this, 17, shareActivity2, imageResult));
                break;
        }
    }

    public ActionRunnable(int i) {
        this.kind = i;
    }

    public ActionRunnable(ShareTarget shareTarget, ShareActivity weakReference, String obj) {
        this.kind = 11;
        this.target = shareTarget;
        this.arg = new WeakReference(weakReference);
        this.extra = obj;
    }

    public ActionRunnable(Object target, final int i, Object string, Object shareActivity) {
        this.kind = i;
        this.target = target;
        this.extra = string;
        this.arg = shareActivity;
    }

}
