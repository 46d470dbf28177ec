/*
 * One listener class serves several radio groups, told apart by the id given at construction. Only
 * id 1, the music type group, does anything; other ids ignore the change.
 */
package app.ui;

import android.Manifest;
import android.os.Build;
import android.view.View;
import android.widget.RadioGroup;

import com.calvotor.daguerre.R;
import com.calvotor.daguerre.activity.MusicActivity;

/**
 * Checked-change listeners of the app's radio groups; id chooses the group.
 */
public final class GroupCheckedListener implements RadioGroup.OnCheckedChangeListener {

    public final MusicActivity activity;
    public final int id;

    public GroupCheckedListener(MusicActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (id) {
            case 1: {
                // cloud shows the attribute pages; local shows the device's music, which is loaded
                // once the audio permission is answered
                activity.musicTypeId = checkedId;
                // Any checked id other than cloud counts as local, including -1 when the group's
                // check is cleared.
                boolean local = checkedId != R.id.music_type_cloud;
                // The cloud views and the local list take opposite visibilities, so only one of
                // the two lists shows.
                int cloudVisibility = local ? View.GONE : View.VISIBLE;
                ((View) activity.attributeViews[0].getParent()).setVisibility(cloudVisibility);
                activity.slideIndicator.setVisibility(cloudVisibility);
                activity.attributeList.setVisibility(cloudVisibility);
                activity.localMusicList.setVisibility(local ? View.VISIBLE : View.GONE);
                if (local && activity.musicSource == null) {
                    // From API 33, reading audio needs READ_MEDIA_AUDIO, while older versions use
                    // READ_EXTERNAL_STORAGE. The result comes back with request code 1, and the
                    // request is skipped once musicSource is set.
                    activity.requestPermissions(new String[] {Build.VERSION.SDK_INT >= 33
                        ? Manifest.permission.READ_MEDIA_AUDIO
                        : Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            default:
                break;
        }
    }
}
