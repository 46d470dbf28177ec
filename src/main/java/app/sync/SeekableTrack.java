/*
 * Pairs one track of a source with an optional next track and seeks both only once; seekStarted
 * turns later seek calls into no-ops.
 */
package app.sync;

import android.util.Log;

import app.media.track.Track;

public final class SeekableTrack {

    public SeekableTrack nextTrack;
    public int trackIndex;

    /**
     * Source container
     */
    public final Track source;

    /**
     * Source track index
     */
    public final int sourceTrack;

    /**
     * Source track timestamp of the first frame
     */
    public long timestampUs;

    public boolean seekStarted;

    public SeekableTrack(Track source, int track) {
        this.source = source;
        sourceTrack = track;
        // Long.MIN_VALUE marks that no first-frame timestamp has been recorded yet.
        timestampUs = Long.MIN_VALUE;
    }

    public final void seek(long timeUs) {
        if (seekStarted) {
            return;
        }
        seekStarted = true;
        // The next track is selected and flagged started first. Its source is sought separately
        // only when it differs, since the seek below already moves a shared source.
        if (nextTrack != null) {
            nextTrack.seekStarted = true;
            nextTrack.source.selectTrack(nextTrack.sourceTrack);
            if (nextTrack.source != source) {
                nextTrack.source.seekTo(timeUs);
            }
        }
        Log.d(SeekableTrack.class.getSimpleName(), "seek " + source.getTag().uri + " track:" + sourceTrack + " to " + timeUs);
        source.selectTrack(sourceTrack);
        source.seekTo(timeUs);
    }
}
