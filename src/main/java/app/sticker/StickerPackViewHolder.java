/*
 * Holds a pack row's download button and progress bar, found once by id, and switches the row
 * between them.
 */
package app.sticker;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.R;

/**
 * A pack's row: its download button and its download progress.
 */
public class StickerPackViewHolder extends RecyclerView.ViewHolder {
    public final View downloadButton;
    public final ProgressBar progressBar;

    public StickerPackViewHolder(View itemView) {
        super(itemView);
        downloadButton = itemView.findViewById(R.id.pkg_download);
        progressBar = itemView.findViewById(R.id.pkg_download_progress);
    }

    public void showDownloadButton(boolean show) {
        downloadButton.setVisibility(show ? View.VISIBLE : View.GONE);
        // The bar is hidden whether or not the button shows.
        progressBar.setVisibility(View.GONE);
    }

    /** Shows progress, 0 to 1, once the download has started */
    public void setProgress(float progress, boolean started) {
        progressBar.setVisibility(started ? View.VISIBLE : View.GONE);
        // The fraction is scaled to the bar's maximum: 0.5 with a maximum of 100 sets 50. The
        // button's visibility is left unchanged.
        progressBar.setProgress(Math.round(progress * progressBar.getMax()));
    }
}
