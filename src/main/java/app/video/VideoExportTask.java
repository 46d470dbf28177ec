/*
 * Runs one export on the thread that calls run. It builds a video transcode step on track 0 from
 * trackQueues and, only when audioFormat is set, an audio transcoder on track 1 from
 * extraTrackQueues, with both writing to the shared muxer. It calls process() on each step in turn
 * until both return 3, releases them, releases the muxer with true and passes finishExport a
 * runnable holding a PhotoAsset for the file at muxer.dstPath. Any Throwable releases the muxer
 * with false and reports the error through finishExport instead. Both paths cast host to
 * VideoEditActivity.
 */
package app.video;

import android.media.MediaFormat;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import app.event.task.DispatchRunnable;
import app.export.ExportListener;
import app.media.track.ExportOptions;
import app.sync.SeekableTrack;
import app.sync.TrackTranscoder;
import app.sync.VideoTranscodeStep;

import android.net.Uri;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * One export of the video editor: the video step and, when the output has sound, the audio step
 * run until both are done; host is the editor that started it, which shows the result.
 */
public class VideoExportTask implements Runnable {
    public final String id;
    public final CGSize size;
    public final Queue<?>[] trackQueues;
    public final Queue<?>[] extraTrackQueues;
    public final MediaFormat videoFormat;
    public final MediaFormat audioFormat;
    public final ExportOptions muxer;
    public final ExportListener host;
    /**
     * Converted to milliseconds for the finished asset; for example, 5_000_000 µs becomes 5000 ms.
     */
    public final long durationUs;

    public VideoExportTask(String id, CGSize size, Queue<?>[] trackQueues, Queue<?>[] extraTrackQueues,
                           MediaFormat videoFormat, MediaFormat audioFormat, ExportOptions muxer,
                           ExportListener host, long durationUs) {
        this.id = id;
        this.size = size;
        this.trackQueues = trackQueues;
        this.extraTrackQueues = extraTrackQueues;
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
        this.muxer = muxer;
        this.host = host;
        this.durationUs = durationUs;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // Declared outside the try so that the catch can release whichever steps were built before
        // the failure.
        VideoTranscodeStep video = null;
        TrackTranscoder audio = null;
        try {
            // The cast to Queue<SeekableTrack>[] is unchecked, so the element type is only met
            // when the step reads the queues.
            video = new VideoTranscodeStep(size, (Queue<SeekableTrack>[]) trackQueues, muxer, 0, videoFormat, host);
            video.start();
            if (audioFormat != null) {
                audio = new TrackTranscoder((Queue<SeekableTrack>[]) extraTrackQueues, muxer, 1, audioFormat, host);
                audio.start();
            }
            // Audio starts at 3 when there is no audio step, so the loop waits on video alone and
            // never calls audio.process() on null.
            int videoState = 2;
            int audioState = audio == null ? 3 : 2;
            while (videoState != 3 || audioState != 3) {
                // A step that has returned 3 is not called again, while the other step keeps
                // going.
                if (videoState != 3) {
                    videoState = video.process();
                }
                if (audioState != 3) {
                    audioState = audio.process();
                }
            }
            // Both steps are released before muxer.release(true), so the muxer is closed only
            // after every track has stopped feeding it.
            video.release();
            if (audio != null) {
                audio.release();
            }
            muxer.release(true);
            // The asset takes the export size and the duration in milliseconds, with the file URI
            // built from the muxer's destination path.
            PhotoAsset asset = new PhotoAsset(Uri.fromFile(new File(muxer.dstPath)), PhotoAsset.TYPE_VIDEO,
                    size.width, size.height, TimeUnit.MICROSECONDS.toMillis(durationUs));
            VideoEditActivity activity = (VideoEditActivity) host;
            activity.finishExport(id, new DispatchRunnable(host, new com.revenuecat.purchases.b_2(activity, asset, 1), 19));
        } catch (Throwable e) {
            // the native mixer missing ends here too (UnsatisfiedLinkError); no half file stays
            try {
                // The finally makes sure finishExport still reports the error even if
                // release(false) itself throws.
                muxer.release(false);
            } finally {
                ((VideoEditActivity) host).finishExport(id, new DispatchRunnable(this, e, 21));
            }
            // The steps are released after the error has been handed to finishExport.
            if (video != null) {
                video.release();
            }
            if (audio != null) {
                audio.release();
            }
        }
    }
}
