/*
 * Feeds a RecyclerView of music rows whose count, view types, track data and selection all come
 * from the delegate. Every bind sets each part of the row again, because rows are reused for other
 * positions.
 */
package app.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.R;
import com.calvotor.daguerre.model.MusicInfo;

import app.ui.MusicListDelegate;
import app.ui.MusicViewHolder;

import java.util.Locale;

/**
 * The rows of a music list, as its delegate holds them.
 */
public final class MusicAdapter extends RecyclerView.Adapter<MusicViewHolder> {

    public final LayoutInflater inflater;
    public final MusicListDelegate delegate;

    public MusicAdapter(Context context, MusicListDelegate delegate) {
        inflater = LayoutInflater.from(context);
        this.delegate = delegate;
    }

    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without being attached, since RecyclerView adds it itself; the
        // holder also gets the view type and the delegate.
        return new MusicViewHolder(inflater.inflate(R.layout.music_item, parent, false), viewType, delegate);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        MusicInfo music = delegate.getMusicInfo(position);
        boolean selected = delegate.isSelected(position);

        // A reused row may still show the pause icon from an earlier position, so every bind
        // starts again from the play icon.
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.pauseIcon.setVisibility(View.GONE);
        holder.playIcon.setSelected(selected);
        // Only the selected row shows the use button.
        holder.useButton.setVisibility(selected ? View.VISIBLE : View.GONE);

        holder.titleView.setText(music.mTitle);
        holder.detailsView.setText(music.mArtist);
        // the length is in seconds: 185 shows as "3:05"
        holder.durationView.setText(String.format(Locale.US, "%d:%02d", music.mLength / 60, music.mLength % 60));
    }
}
