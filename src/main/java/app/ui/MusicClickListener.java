package app.ui;

import android.content.Intent;
import android.view.View;

import com.calvotor.daguerre.activity.MusicActivity;

import app.display.AppUtils;

/**
 * Taps on the music screen; id chooses the view.
 */
public final class MusicClickListener implements View.OnClickListener {

    public final MusicActivity activity;
    public final int id;

    public MusicClickListener(MusicActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (id) {
            case 0:
                // an attribute label: its tag is the index of its page
                activity.attributeList.smoothScrollToPosition((Integer) v.getTag());
                break;
            case 1:
                AppUtils.finishActivity(activity);
                break;
            case 2: {
                Intent intent = new Intent().setClassName(activity,
                    "com.calvotor.style.daguerre.activity.MusicListActivity");
                intent.putExtra("search", 1);
                activity.startActivityForResult(intent, 401);
                break;
            }
            case 3: {
                // an attribute of a page: its tag holds the list key and the attribute's name
                String[] attribute = (String[]) v.getTag();
                Intent intent = new Intent().setClassName(activity,
                    "com.calvotor.style.daguerre.activity.MusicListActivity");
                intent.putExtra("key", attribute[0]);
                intent.putExtra("name", attribute[1]);
                activity.startActivityForResult(intent, 401);
                break;
            }
            default:
                break;
        }
    }
}
