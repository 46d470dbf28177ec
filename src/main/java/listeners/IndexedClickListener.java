package listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import com.calvotor.style.daguerre.activity.MusicListActivity;

import app.display.AppUtils;

/**
 * Taps on the bars of the music list; id chooses the view.
 */
public final class IndexedClickListener implements View.OnClickListener {

    public final MusicListActivity activity;
    public final int id;

    public IndexedClickListener(MusicListActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        switch (id) {
            case 0:
                // cancel the search: back to the list, loaded again
                activity.searchBar.setQuery("", false);
                // The query is emptied with submit false, so no search runs before focus is
                // cleared.
                activity.searchBar.clearFocus();
                activity.searchContainer.setVisibility(View.GONE);
                activity.titleContainer.setVisibility(View.VISIBLE);
                activity.loadTracks(true);
                break;
            case 1:
            case 3:
                AppUtils.finishActivity(activity);
                break;
            case 2:
                activity.titleContainer.setVisibility(View.GONE);
                activity.searchContainer.setVisibility(View.VISIBLE);
                // setIconified(false) expands the SearchView, and the focus request puts the
                // cursor in it.
                activity.searchBar.setIconified(false);
                activity.searchBar.requestFocusFromTouch();
                break;
            case 4: {
                ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
                clipboard.setPrimaryClip(ClipData.newPlainText("copyright", activity.copyRightContent.getText()));
                activity.copyRightDialog.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }
}
