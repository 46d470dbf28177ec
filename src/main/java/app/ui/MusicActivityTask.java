package app.ui;

import android.provider.MediaStore;
import android.widget.TextView;

import com.calvotor.daguerre.activity.MusicActivity;
import com.calvotor.style.daguerre.activity.BaseActivity;

import app.event.task.DispatchRunnable;

import java.lang.ref.WeakReference;

/**
 * The music screen's jobs; id chooses the job.
 */
public final class MusicActivityTask implements Runnable {

    public final MusicActivity activity;
    public final int id;

    public MusicActivityTask(MusicActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 0: {
                // once laid out: the selected label and the indicator under it
                TextView label = activity.attributeViews[activity.musicTypeIndex];
                for (TextView textView : activity.attributeViews) {
                    textView.setSelected(textView == label);
                }
                activity.slideIndicator.getLayoutParams().width = label.getWidth();
                activity.slideIndicator.setX(label.getLeft());
                activity.slideIndicator.requestLayout();
                break;
            }
            case 1:
                // on the executor: the device's music is loaded here and handed to the screen
                new DispatchRunnable(new WeakReference<BaseActivity>(activity),
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", 16).run();
                break;
            default:
                break;
        }
    }
}
