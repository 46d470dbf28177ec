/*
 * Music menu of the video editor. It reads the music, its duration, the start as a fraction of
 * that duration and both volumes from the arguments, then shows a horizontal strip of wave cells,
 * one per second and cellWidth pixels wide, scrolled to the start. Scrolling turns the pixel
 * offset into milliseconds, moves the start of music tag 0 and seeks the music player. A
 * background thread builds the wave bars and posts them to the UI thread, which rebinds the strip.
 * Volume bars set the players and pack both volumes into callback.volumePacked. Closing restores
 * the saved values on cancel, or marks unsaved changes on confirm, and then calls callback.L.
 */
package r7;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.daguerre.model.MusicInfo;
import com.calvotor.daguerre.model.SourceTag;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.fragment.TabFragment;
import com.calvotor.style.daguerre.widget.WaveRegionView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Music menu of the video editor: the music's wave strip, one cell a second, scrolled to pick the
 * start point; the video and music volumes. Changes are heard at once; confirm keeps them, cancel
 * (back) restores what the menu opened with.
 */
public final class MusicFragment extends TabFragment<VideoEditActivity> {
    // bars drawn for one second of music
    public static final int BARS_PER_SECOND = 10;
    /**
     * Length of the music in ms, used for the cell count, the bar count and the scroll-to-time
     * conversion.
     */
    public long durationMs;
    /**
     * Start as a fraction of durationMs: 0.25 with 40000 ms gives startMs 10000.
     */
    public float savedStart;
    public float savedVideoVolume;
    public float savedMusicVolume;
    public long startMs;
    /**
     * One byte per bar; null until loadWave posts its result, and null again if reading failed.
     */
    public byte[] samples;
    /**
     * Pixels for one second of music; 48 dp at density 2.0 gives 96 px.
     */
    public int cellWidth;

    @Override
    protected int getLayoutResId() {
        return R.layout.music_fragment;
    }

    @Override
    protected int[] getPanelIds() {
        return new int[]{R.id.dummy_panel, R.id.trim_panel, R.id.volume_panel};
    }

    @Override
    protected void onBindingCreated(ViewDataBinding binding) {
        // MusicEditBinding loads the tabs itself
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        MusicInfo music = args.getParcelable("music");
        durationMs = args.getLong("durationMs");
        savedStart = args.getFloat("start");
        savedVideoVolume = args.getFloat("video_volume");
        savedMusicVolume = args.getFloat("music_volume");
        startMs = (long) (savedStart * durationMs);
        ((TextView) view.findViewById(R.id.music_title)).setText(music == null ? null : music.mTitle);

        cellWidth = Math.round(48 * getResources().getDisplayMetrics().density);
        RecyclerView strip = view.findViewById(R.id.music_start_scroll);
        strip.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        strip.setAdapter(new WaveAdapter());
        strip.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also reports scrolls with dx 0 after a layout, and those must not
                // overwrite the start.
                if (dx != 0) {
                    // Offset px × 1000 / cellWidth gives ms: 240 px at 96 px a cell gives 2500 ms,
                    // capped at durationMs.
                    setStart(Math.min(durationMs, recyclerView.computeHorizontalScrollOffset() * 1000L / cellWidth));
                }
            }
        });
        ((LinearLayoutManager) strip.getLayoutManager()).scrollToPositionWithOffset(
                (int) (startMs / 1000L), -(int) (startMs % 1000L * cellWidth / 1000L));
        // The initial positioning does not go through setStart, so the label is set here; for 2500
        // ms with 96 px cells the strip was placed at cell 2, shifted 48 px left.
        updateStartLabel();
        if (music != null) {
            loadWave(music.getUri());
        }

        setupVolume(view.findViewById(R.id.video_volume), savedVideoVolume, false);
        setupVolume(view.findViewById(R.id.music_volume), savedMusicVolume, true);
        // Index 1 is the second entry of getPanelIds, trim_panel.
        selectTab(1);
    }

    @Override
    protected void onTabSelected(int index) {}

    public final void setupVolume(SeekBar bar, float volume, boolean isMusic) {
        bar.setMax(100);
        // Volume 0..1 maps to progress 0..100, so 0.75 gives 75.
        bar.setProgress(Math.round(volume * 100F));
        // The listener is attached after setProgress, so the initial value does not call
        // setVolume; fromUser is ignored, so any later change is applied.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setVolume(isMusic, progress / 100F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    // the players carry the volumes; releasePlayers keeps them in volumePacked
    public final void setVolume(boolean isMusic, float volume) {
        if (isMusic) {
            if (callback.musicPlayer != null) {
                callback.musicPlayer.setVolume(volume);
            }
        } else if (callback.primaryPlayer != null) {
            callback.primaryPlayer.setVolume(volume);
        }
        // The high 32 bits hold the music volume's float bits and the low 32 bits hold the
        // video's; only the half being set changes.
        long packed = callback.volumePacked;
        int music = isMusic ? Float.floatToIntBits(volume) : (int) (packed >>> 32);
        int video = isMusic ? (int) packed : Float.floatToIntBits(volume);
        // Masking stops a negative int from sign-extending over the music half; music 1.0 puts
        // 0x3F800000 in the high half.
        callback.volumePacked = (long) music << 32 | (video & 0xFFFFFFFFL);
    }

    // the music plays from startMs on
    public final void setStart(long ms) {
        startMs = ms;
        // Music tag 0 must exist; its time range start is in ms.
        SourceTag tag = callback.getMusicTag(0);
        tag.timeRange.start = ms;
        if (callback.musicPlayer != null) {
            callback.musicPlayer.seekTo(ms);
        }
        updateStartLabel();
    }

    public final void updateStartLabel() {
        // 75500 ms gives 75 s and shows "01:15".
        long seconds = startMs / 1000L;
        ((TextView) getView().findViewById(R.id.start_time_label))
                .setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    // one bar per tenth of a second: the loudest 16-bit sample of that stretch of the wav data
    public final void loadWave(Uri uri) {
        // Views and the application context are fetched on the UI thread, before the worker thread
        // starts.
        View progress = getView().findViewById(R.id.wave_progress);
        android.content.Context appContext = context.getApplicationContext();
        new Thread(() -> {
            byte[] bars = null;
            try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                byte[] data = in.readAllBytes();
                // One bar per tenth of a second, at least one: 30000 ms gives 300.
                int count = (int) Math.max(1L, durationMs * BARS_PER_SECOND / 1000L);
                // Ten extra zero bars keep the last partial-second cell in range: 30500 ms gives
                // 305 bars and 31 cells, and the last cell reads bars 300 to 309 of 315.
                bars = new byte[count + BARS_PER_SECOND];
                // Skips a 44-byte header at 2 bytes a sample; data shorter than 44 bytes gives 0
                // samples, so every bar stays 0.
                int pcm = Math.max(0, data.length - 44) / 2;
                for (int i = 0; i < count; i++) {
                    int peak = 0;
                    // Bar i covers samples from pcm×i/count up to pcm×(i+1)/count, with the
                    // products taken in long so large files do not overflow int.
                    for (int j = (int) ((long) pcm * i / count); j < (long) pcm * (i + 1) / count; j++) {
                        // Little-endian 16-bit: the low byte is masked unsigned, the high byte
                        // shifted, and the cast to short keeps the sign.
                        int sample = (short) ((data[44 + 2 * j] & 0xff) | data[45 + 2 * j] << 8);
                        peak = Math.max(peak, Math.abs(sample));
                    }
                    // peak >> 7 maps 0..32768 to 0..256, capped at 255 to fit one byte.
                    bars[i] = (byte) Math.min(255, peak >> 7);
                }
            } catch (IOException | RuntimeException e) {
                // no wave: the strip stays empty
            }
            // The posted lambda needs an effectively final copy of bars.
            byte[] loaded = bars;
            // samples is assigned only on the UI thread, so the adapter never reads it while it is
            // being built.
            progress.post(() -> {
                samples = loaded;
                progress.setVisibility(View.GONE);
                // The strip is looked up again from the root view rather than kept across the
                // thread.
                RecyclerView strip = progress.getRootView().findViewById(R.id.music_start_scroll);
                if (strip != null && strip.getAdapter() != null) {
                    strip.getAdapter().notifyDataSetChanged();
                }
            });
        }).start();
    }

    @Override
    public void onMenuClosed(boolean canceled) {
        if (canceled) {
            // Canceling reapplies the saved volumes and start through the same setters, so the
            // players, volumePacked and the music tag all return to the opening values.
            setVolume(false, savedVideoVolume);
            setVolume(true, savedMusicVolume);
            setStart((long) (savedStart * durationMs));
        } else {
            // Confirming only marks the changes, since they were already applied while editing.
            callback.hasUnsavedChanges = true;
        }
        // Called on both confirm and cancel, with the canceled flag.
        callback.L(canceled);
    }

    public final class WaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            WaveRegionView view = new WaveRegionView(parent.getContext());
            // Each cell is one second of music wide.
            view.setLayoutParams(new RecyclerView.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            WaveRegionView view = (WaveRegionView) holder.itemView;
            view.samples = samples;
            // Cell n draws bars n×10 to n×10+9.
            view.sampleOffset = position * BARS_PER_SECOND;
            view.sampleCount = BARS_PER_SECOND;
            view.invalidate();
        }

        @Override
        public int getItemCount() {
            // whole seconds of music, and a last partial one
            return (int) ((durationMs + 999L) / 1000L);
        }
    }
}
