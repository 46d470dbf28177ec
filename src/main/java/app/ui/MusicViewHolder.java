/*
 * Finds a row's views once by id and listens itself for taps on the row's main content and its use
 * button, handing the tapped row's position to the delegate.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.R;

/**
 * A row of a music list. A tap on the row plays it, a tap on its use button chooses it.
 */
public final class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final int viewType;
    public final MusicListDelegate delegate;

    public final ImageView playIcon;
    public final View pauseIcon;
    public final View useButton;

    public final TextView titleView;
    public final TextView detailsView;
    public final TextView durationView;

    public MusicViewHolder(View itemView, int viewType, MusicListDelegate delegate) {
        super(itemView);
        this.viewType = viewType;
        this.delegate = delegate;

        playIcon = itemView.findViewById(R.id.play_button);
        pauseIcon = itemView.findViewById(R.id.buffering_bar);
        useButton = itemView.findViewById(R.id.use_button);
        titleView = itemView.findViewById(R.id.music_title);
        detailsView = itemView.findViewById(R.id.music_details);
        durationView = itemView.findViewById(R.id.duration_label);

        itemView.findViewById(R.id.main_content).setOnClickListener(this);
        useButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time, so a row moved since binding reports where it is now.
        // A row being removed or not yet laid out gives NO_POSITION, and the tap is dropped.
        int position = getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Views are compared by identity. The main content area is the only other view registered,
        // so a tap there plays the row.
        if (v == useButton) {
            delegate.onMusicChosen(position);
        } else {
            delegate.playItem(position);
        }
    }
}
