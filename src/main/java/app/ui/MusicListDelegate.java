package app.ui;

import com.calvotor.daguerre.model.MusicInfo;

/**
 * The screen behind a music list: its rows, the selected row, and what a tap on a row does.
 */
public interface MusicListDelegate {

    int getItemCount();

    MusicInfo getMusicInfo(int position);

    int getItemViewType(int position);

    boolean isSelected(int position);

    void playItem(int position);

    void onMusicChosen(int position);
}
