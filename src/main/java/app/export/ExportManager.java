/*
 * Plans and queues video exports: for each source clip it extracts one video track and, if
 * present, one audio track, picks an AVC video format and an AAC audio format that the device
 * encoder will accept, and hands everything to a VideoExportTask on a single background thread.
 * Track and format arrays use two slots per clip, video at index 2*i and audio at 2*i+1;
 * extractTracks fills them and buildVideoFormat, buildAudioFormat and startExport read them.
 * Separate audio tags can force an audio track into the output, and clips without sound then get a
 * silent AAC track. Formats are built one key at a time and rechecked after each key, so the
 * number in a failure message shows which step was rejected.
 */
package app.export;

import a2.MediaFormatBuilder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import androidx.media3.common.m_2;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.daguerre.model.SourceTag;

import f7.ExportException;
import f7.ExportErrorCode;
import f7.ExportInterruptedException;
import f7.SourceException;

import app.media.track.AacTrack;
import app.media.track.ExportOptions;
import app.media.track.TimeRange;
import app.media.track.TrackExtractor;
import app.media.track.Track;

import app.sync.SeekableTrack;

import codecutil.AudioFormatUtils;

import app.event.task.DispatchRunnable;
import app.video.VideoExportTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Static helpers build formats and extract tracks, while an instance owns the export thread and
 * the futures of submitted exports.
 */
public final class ExportManager {
    /**
     * Candidate AVC profiles, ordered from the richest profile down to baseline, so
     * buildVideoFormat tries the highest supported profile first; the constrained variants are
     * listed only on API 27 and later.
     */
    public static final int[] avcProfiles = Build.VERSION.SDK_INT < 27 ? new int[]{
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
            MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
            MediaCodecInfo.CodecProfileLevel.AVCProfileExtended,
            MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
    } : new int[]{
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10,
            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
            MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedHigh,
            MediaCodecInfo.CodecProfileLevel.AVCProfileMain,
            MediaCodecInfo.CodecProfileLevel.AVCProfileExtended,
            MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
            MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline
    };

    /**
     * Picks the output AAC format by letting each audio attribute (sample rate, channel count, PCM
     * encoding) take the value used for the longest total duration across clip audio and separate
     * audio tags, then adjusts it to the encoder's capabilities; returns null when no audio format
     * exists.
     */
    public static MediaFormat buildAudioFormat(
            final MediaFormat[] sourceFormats,
            final MediaFormat[] audioFormats
    ) throws ExportException {
        // Capacity is sized for one audio slot per clip plus every separate audio format.
        final ArrayList<MediaFormat> mediaFormats
                = new ArrayList<>(sourceFormats.length / 2 + audioFormats.length);
        // Only odd indices hold clip audio in the two-slot layout; clips without audio leave those
        // slots null and are skipped.
        for (int t = 1; t < sourceFormats.length; t += 2) {
            if (sourceFormats[t] != null) {
                mediaFormats.add(sourceFormats[t]);
            }
        }
        for (final MediaFormat format : audioFormats) {
            if (format != null) {
                mediaFormats.add(format);
            }
        }
        // A null result tells startExport that there is no audio at all, so no silent tracks are
        // created.
        if (mediaFormats.isEmpty()) {
            return null;
        }

        // Each attribute value becomes a prefixed key whose value is the summed duration of the
        // formats that use it, so longer material outweighs short clips.
        final HashMap<String, Long> statisticsMap = new HashMap<>(16);
        for (final MediaFormat mediaFormat : mediaFormats) {
            final String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            final int sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            final int channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            final int pcmEncoding = AudioFormatUtils.getPcmEncoding(mediaFormat);
            // This duration key is stamped on every format by extractTracks or startExport before
            // it reaches this method.
            final long duration = mediaFormat.getLong("com.calvotor.inframe1.range.duration");
            accumulateDuration(statisticsMap, mime, duration);
            accumulateDuration(statisticsMap, "SR_" + sampleRate, duration);
            accumulateDuration(statisticsMap, "CC_" + channelCount, duration);
            accumulateDuration(statisticsMap, "PE_" + pcmEncoding, duration);
        }

        // Example: a 10 s clip at 44100 Hz stereo and a 4 s clip at 48000 Hz mono give SR_44100=10
        // s and SR_48000=4 s, so 44100 Hz and 2 channels are chosen; substring(3) strips the
        // three-character prefix.
        int targetSampleRate
                = Integer.parseInt(findMaxKeyWithPrefix(statisticsMap, "SR_").substring(3));
        int targetChannelCount
                = Integer.parseInt(findMaxKeyWithPrefix(statisticsMap, "CC_").substring(3));
        final int targetPcmEncoding
                = Integer.parseInt(findMaxKeyWithPrefix(statisticsMap, "PE_").substring(3));
        final ImmutableList<MediaCodecInfo> encoders = m_2.c(MediaFormat.MIMETYPE_AUDIO_AAC);
        if (encoders.isEmpty()) {
            throw new ExportException("device not support aac audio encoder");
        }
        // Only the first entry of the encoder list is used for capability queries in the rest of
        // the method.
        final MediaCodecInfo encoder = encoders.get(0);
        final MediaCodecInfo.CodecCapabilities codecCapabilities = encoder.getCapabilitiesForType(MediaFormat.MIMETYPE_AUDIO_AAC);
        final MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, targetSampleRate, targetChannelCount);
        // Sample rate and channel count are adjusted only when the first check of the plain format
        // fails.
        if (m_2.b(format) == null) {
            final MediaCodecInfo.AudioCapabilities audioCapabilities = codecCapabilities.getAudioCapabilities();
            if (!audioCapabilities.isSampleRateSupported(targetSampleRate)) {
                final int[] supportedSampleRates = audioCapabilities.getSupportedSampleRates();
                // Picks the supported rate nearest the target, keeping the earlier one on a tie;
                // example: supported {8000, 16000, 48000} and target 44100 give differences 36100,
                // 28100 and 3900, so 48000 is used.
                int closestSampleRate = -1;
                int minDifference = Integer.MAX_VALUE;
                for (final int value : supportedSampleRates) {
                    final int difference = Math.abs(value - targetSampleRate);
                    if (difference < minDifference) {
                        minDifference = difference;
                        closestSampleRate = value;
                    }
                }
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, closestSampleRate);
                targetSampleRate = closestSampleRate;
            }
            // The channel count is capped at the encoder's maximum input channel count and is
            // never raised.
            if (targetChannelCount > audioCapabilities.getMaxInputChannelCount()) {
                targetChannelCount = audioCapabilities.getMaxInputChannelCount();
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, targetChannelCount);
            }
        }
        // Bitrate is sample rate × channels × 16 bits divided by 12.5; example: 44100 Hz stereo
        // gives 1,411,200 / 12.5 = 112,896 bps.
        int bitsPerSecond = Math.round((float) targetSampleRate * targetChannelCount * 16 / 12.5f);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitsPerSecond);
        if (m_2.b(format) == null) {
            throw new ExportException("1. Can not find audio encoder for " + format);
        }
        // A bitrate mode is added only if the encoder reports one, and the format is checked again
        // afterwards.
        final Integer bitrateMode = findBitrateMode(codecCapabilities);
        if (bitrateMode != null) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode);
            if (m_2.b(format) == null) {
                throw new ExportException("2. Can not find audio encoder for " + format);
            }
        }
        // 16-bit PCM is assumed when the key is absent, so the key is written only for other
        // encodings.
        if (targetPcmEncoding != AudioFormat.ENCODING_PCM_16BIT) {
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, targetPcmEncoding);
            if (m_2.b(format) == null) {
                throw new ExportException("3. Can not find audio encoder for " + format);
            }
        }
        return format;
    }

    /**
     * Builds the AVC output format for the given clip formats and requested size; outSize is both
     * input and output and, on success, is overwritten with the size the encoder accepts, which
     * startExport passes on to the export task.
     */
    public static MediaFormat buildVideoFormat(
            final MediaFormat[] sourceFormats,
            final CGSize outSize
    ) throws ExportException {
        final ImmutableList<MediaCodecInfo> encoders = m_2.c(MediaFormat.MIMETYPE_VIDEO_AVC);
        if (encoders.isEmpty()) {
            throw new ExportException("device not support video/avc encoding");
        }
        final MediaCodecInfo encoder = encoders.get(0);
        final MediaCodecInfo.CodecCapabilities codecCapabilities = encoder.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);

        // The requested size is truncated to whole pixels before alignment.
        var sizeWidth = (int) outSize.width;
        var sizeHeight = (int) outSize.height;
        final MediaCodecInfo.VideoCapabilities videoCapabilities
                = encoder.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).getVideoCapabilities();
        final int widthAlignment = videoCapabilities.getWidthAlignment();
        final int heightAlignment = videoCapabilities.getHeightAlignment();
        final int alignedWidth = m_2.a(sizeWidth, widthAlignment);
        final int alignedHeight = m_2.a(sizeHeight, heightAlignment);
        Size size = null;
        // The aligned requested size is tried first; scaling happens only if it is rejected.
        if (m_2.d(encoder, alignedWidth, alignedHeight)) {
            size = new Size(alignedWidth, alignedHeight);
        } else {
            // Scale factors from 95% down to 25% are tried in order, and the first accepted size
            // wins; example: 3840×2160 at 0.5 gives 1920×1080 before alignment.
            final float[] ratios = new float[]{
                    0.95f,
                    0.9f,
                    0.85f,
                    0.8f,
                    0.75f,
                    0.7f,
                    0.6666666666666666f,
                    0.6f,
                    0.55f,
                    0.5f,
                    0.4f,
                    0.3333333333333333f,
                    0.25f
            };
            for (float ratio : ratios) {
                final int newSizeWidth = m_2.a(Math.round(sizeWidth * ratio), widthAlignment);
                final int newSizeHeight = m_2.a(Math.round(sizeHeight * ratio), heightAlignment);
                if (m_2.d(encoder, newSizeWidth, newSizeHeight)) {
                    size = new Size(newSizeWidth, newSizeHeight);
                    break;
                }
            }
            if (size == null) {
                // no scaled size fits; clamp the height to what the encoder supports for this width
                final int supportedHeight = videoCapabilities
                        .getSupportedHeightsFor(videoCapabilities.getSupportedWidths().clamp(sizeWidth))
                        .clamp(sizeHeight);
                // When the height had to be clamped, the width is scaled by the same factor to
                // keep the aspect ratio; example: 1000×3000 with a supported height of 2000 gives
                // width round(1000×2000/3000) = 667 before alignment.
                if (supportedHeight != sizeHeight) {
                    sizeWidth = m_2.a((int) Math.round((double) sizeWidth * supportedHeight / sizeHeight), widthAlignment);
                    sizeHeight = m_2.a(supportedHeight, heightAlignment);
                }
                if (m_2.d(encoder, sizeWidth, sizeHeight)) {
                    size = new Size(sizeWidth, sizeHeight);
                }
            }
        }

        // No candidate size passed, so the export is refused and outSize does not receive a new
        // width and height.
        if (size == null) {
            outSize.normalize();
            throw new ExportException("Codec not support export video ratio " + outSize);
        }

        // The caller's size object is updated so that later steps use the encoder-accepted size.
        outSize.width = size.getWidth();
        outSize.height = size.getHeight();

        // Starts from a 480 fps ceiling and lowers it to the smallest frame rate among the video
        // slots (even indices); clips without a frame-rate key do not lower it.
        double desiredFrameRate = 480;
        for (int t = 0; t < sourceFormats.length; t += 2) {
            if (sourceFormats[t].containsKey(MediaFormat.KEY_FRAME_RATE)) {
                desiredFrameRate = Math.min(
                        desiredFrameRate,
                        sourceFormats[t].getInteger(MediaFormat.KEY_FRAME_RATE)
                );
            }
        }
        final MediaCodecInfo.VideoCapabilities videoCaps = codecCapabilities
                .getVideoCapabilities();
        final Range<Double> frameRateRange =
                videoCaps.getSupportedFrameRatesFor(size.getWidth(), size.getHeight());
        // Clamped into the range the encoder supports at the chosen size; if there is no range,
        // the value is left as it is.
        if (frameRateRange != null) {
            desiredFrameRate = frameRateRange.clamp(desiredFrameRate);
        }

        // Here put returns the format built so far, which lets every step be rechecked on its own.
        final MediaFormatBuilder builder = new MediaFormatBuilder(
                (int) outSize.width,
                (int) outSize.height,
                18,
                (byte) 0
        );
        final int frameRate = (int) desiredFrameRate;
        builder.put(MediaFormat.KEY_FRAME_RATE, frameRate);

        ImmutableList<Integer> formats = ImmutableList.copyOf(Ints.asList(
                encoder.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                        .colorFormats));
        if (formats.isEmpty()) {
            throw new ExportException("No color format support found for video/avc");
        }
        // Falls back to the first listed color format and prefers the surface format when the
        // encoder offers it.
        var format = formats.get(0);
        if (formats.contains(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)) {
            format = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
        }

        MediaFormat mediaFormat = builder.put(MediaFormat.KEY_COLOR_FORMAT, format);
        if (m_2.b(mediaFormat) == null) {
            throw new ExportException("1. Can not find video encoder for " + mediaFormat);
        }

        // try to calc bitrate
        final Range<Integer> bitrateRange =
                encoder.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
                        .getVideoCapabilities().getBitrateRange();

        // Bitrate heuristic of 0.25 bits per pixel per frame; example: 30 fps at 1920×1080 gives
        // 15,552,000 bps (about 14.83 Mbps in the log), then clamped to the encoder's bitrate
        // range.
        final int bitsPerSecond = (int) (0.25f * frameRate * outSize.width * outSize.height);
        Log.i("c", String.format("bitrate=%5.2f[Mbps]", bitsPerSecond / 1024f / 1024));
        mediaFormat = builder.put(MediaFormat.KEY_BIT_RATE, bitrateRange.clamp(bitsPerSecond));
        if (m_2.b(mediaFormat) == null) {
            throw new ExportException("2. Can not find video encoder for " + mediaFormat);
        }

        // The same CQ, then VBR, then CBR preference as for audio; the key is omitted when none is
        // supported.
        final Integer encodingBitrateMode = findBitrateMode(codecCapabilities);
        if (encodingBitrateMode != null) {
            mediaFormat = builder.put(MediaFormat.KEY_BITRATE_MODE, encodingBitrateMode);
            if (m_2.b(mediaFormat) == null) {
                throw new ExportException("3. Can not find video encoder for " + mediaFormat);
            }
        }

        mediaFormat = builder
                .put(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 1 second
        if (m_2.b(mediaFormat) == null) {
            throw new ExportException("4. Can not find video encoder for " + mediaFormat);
        }

        // set profile and level
        final MediaCodecInfo.CodecProfileLevel[] codecProfileLevels = encoder
                .getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).profileLevels;
        // The set of distinct profiles the encoder lists, used to skip unsupported entries of
        // avcProfiles.
        final ImmutableSet<Integer> supportedProfiles =
                ImmutableSet.copyOf(
                        Arrays.stream(codecProfileLevels)
                                .map(codecProfileLevel -> codecProfileLevel.profile)
                                .collect(Collectors.toSet()));

        // Walks avcProfiles from richest to simplest, and the first profile whose format passes
        // the check ends the loop.
        for (final int profile : avcProfiles) {
            if (supportedProfiles.contains(profile)) {
                builder.put(MediaFormat.KEY_PROFILE, profile);
                // Uses the highest level the encoder lists for this profile, starting from -1.
                int level = -1;
                for (final MediaCodecInfo.CodecProfileLevel profileLevel : encoder
                        .getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).profileLevels) {
                    if (profileLevel.profile == profile) {
                        level = Math.max(level, profileLevel.level);
                    }
                }
                builder.put(MediaFormat.KEY_LEVEL, level);
                if (m_2.b(builder.build()) != null) {
                    break;
                } else {
                    // A rejected profile's keys are removed so the next candidate, or the final
                    // format, does not carry them.
                    builder.remove(MediaFormat.KEY_PROFILE);
                    builder.remove(MediaFormat.KEY_LEVEL);
                }
            }
        }
        // If no profile passed, the format is built without profile and level keys and checked one
        // last time.
        mediaFormat = builder.build();
        if (m_2.b(mediaFormat) == null) {
            throw new ExportException("4. Can not find video encoder for " + mediaFormat);
        }

        return mediaFormat;
    }

    /**
     * Returns the preferred supported bitrate mode in the order constant quality, variable,
     * constant, or null if the encoder reports none of them.
     */
    public static Integer findBitrateMode(MediaCodecInfo.CodecCapabilities codecCapabilities) {
        final MediaCodecInfo.EncoderCapabilities encoderCapabilities =
                codecCapabilities.getEncoderCapabilities();
        if (encoderCapabilities.isBitrateModeSupported(
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
        } else if (encoderCapabilities.isBitrateModeSupported(
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        } else if (encoderCapabilities.isBitrateModeSupported(
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        }
        return null;
    }

    /**
     * Opens one source clip, stores its video and audio formats and SeekableTracks in slots
     * 2*segmentIdx and 2*segmentIdx+1, and returns the clip length in microseconds; throws
     * SourceException when the clip has no video track.
     */
    public static long extractTracks(
            Context context,
            SourceTag sourceTag,
            SeekableTrack[] tracks,
            MediaFormat[] formats,
            int segmentIdx
    ) throws SourceException {
        final TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // The tag's range is in milliseconds; example: 2000–5000 ms becomes 2,000,000–5,000,000
        // µs, and the method returns 3,000,000.
        final long start = timeUnit.toMicros(sourceTag.timeRange.start);
        final long end = timeUnit.toMicros(sourceTag.timeRange.end);
        final TimeRange timeRange = new TimeRange(start, end);
        final Uri uri = sourceTag.uri;

        final Uri playUri = sourceTag.getPlayUri();
        final TrackExtractor trackExtractor =
                new TrackExtractor(context, playUri, timeRange, sourceTag);
        final int trackCount = trackExtractor.getTrackCount();
        // Slot 0 holds the chosen video track index and slot 1 the audio track index, or -1 if
        // none was found.
        final int[] trackIndices = new int[]{-1, -1};
        for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
            final MediaFormat trackMediaFormat = trackExtractor.getFormat(trackIndex);
            final long rangeDuration = timeRange.end - timeRange.start;
            // The range length is stamped on every track format so buildAudioFormat can weight the
            // formats by duration.
            trackMediaFormat.setLong("com.calvotor.inframe1.range.duration", rangeDuration);
            String trackMimeType = "";
            if (trackMediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                trackMimeType = trackMediaFormat.getString(MediaFormat.KEY_MIME);
            }
            // Only MIME types that begin with audio or video, in any letter case, and have more
            // characters after the prefix are used; other tracks are ignored.
            if (trackMimeType.matches("^([aA][uU][dD][iI][oO]|[vV][iI][dD][eE][oO]).+")) {
                if (trackMediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                    trackMimeType = trackMediaFormat.getString(MediaFormat.KEY_MIME);
                }
                // Video maps to slot 0 and audio to slot 1; if a clip has several tracks of one
                // kind, the last one found replaces the earlier ones.
                final int trackType = trackMimeType.matches("^[vV][iI][dD][eE][oO].+") ? 0 : 1;
                trackIndices[trackType] = trackIndex;
                formats[segmentIdx * 2 + trackType] = trackMediaFormat;
            }
        }
        // The probing extractor is released before the missing-video error is thrown.
        if (formats[segmentIdx * 2] == null) {
            trackExtractor.release();
            throw new SourceException(
                    ExportErrorCode.NO_VIDEO_TRACK, uri, new Exception("asset " + uri + " no video track"));
        }

        // Each output track gets its own extractor built from the probe's source and clip data, so
        // the probe can be released at the end.
        tracks[segmentIdx * 2] =
                new SeekableTrack(
                        new TrackExtractor(
                                trackExtractor.source,
                                timeRange,
                                trackExtractor.tag,
                                trackExtractor.clipIndex,
                                trackExtractor.clipOffset),
                        trackIndices[0]);
        // The audio slot stays null when the clip has no audio track, and startExport checks for
        // this later.
        if (formats[segmentIdx * 2 + 1] != null) {
            tracks[segmentIdx * 2 + 1] =
                    new SeekableTrack(
                            new TrackExtractor(
                                    trackExtractor.source,
                                    timeRange,
                                    trackExtractor.tag,
                                    trackExtractor.clipIndex,
                                    trackExtractor.clipOffset),
                            trackIndices[1]);
        }

        // The probe was only needed for track discovery; the returned length is used to build the
        // export timeline.
        trackExtractor.release();
        return timeRange.end - timeRange.start;
    }

    /**
     * Returns the key starting with {@code prefix} that has the largest positive value. If there is a
     * tie, the first key encountered is returned. Returns {@code null} if no such key exists.
     */
    public static String findMaxKeyWithPrefix(HashMap<String, Long> map, String prefix) {
        // Starting at 0 means keys with zero or negative totals are never returned.
        Long val = 0L;
        String dstKey = null;
        for (final String key : map.keySet()) {
            if (key.startsWith(prefix) && map.get(key) > val) {
                val = map.get(key);
                dstKey = key;
            }
        }
        return dstKey;
    }

    /**
     * Adds duration to the running total for key, and the first occurrence starts the total.
     */
    public static void accumulateDuration(
            final HashMap<String, Long> statistics,
            final String key,
            final long duration
    ) {
        if (statistics.containsKey(key)) {
            statistics.put(key, statistics.get(key) + duration);
        } else {
            statistics.put(key, duration);
        }
    }


    /**
     * Application context is stored so that extractors created later do not hold the caller's
     * context.
     */
    public final Context context;
    /**
     * Futures of submitted exports, keyed by export id; reusing an id replaces the earlier entry.
     */
    public final HashMap<String, Future<?>> futures;
    /**
     * Single-threaded, so exports run one at a time in the order they are submitted.
     */
    public final ExecutorService executor;

    public ExportManager(final Context context) {
        Looper.getMainLooper();
        final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(
                new ThreadFactoryBuilder().setNameFormat("export-thread-%d").build()
        );

        this.context = context.getApplicationContext();
        this.futures = new HashMap<>(10);
        this.executor = singleThreadExecutor;
    }

    /**
     * Extracts all clip and audio-tag tracks, builds both output formats, links the tracks into
     * queues and submits a VideoExportTask; in_outSize is resized by buildVideoFormat, and the
     * listener must be a VideoEditActivity for failures to be reported.
     */
    public final void startExport(
            final String exportId,
            final SourceTag[] sourceTags,
            final SourceTag[] audioTags,
            final String dstPath,
            final CGSize in_outSize,
            final ExportListener exportListener
    ) throws ExportException {
        final SeekableTrack[] seekableTracks;
        final MediaFormat[] formatList;
        final Context context = this.context;
        // SourceException and ExportInterruptedException raised here are passed to the listener's
        // finishExport instead of being thrown; other ExportExceptions, such as format-building
        // failures, reach the caller.
        try {
            // Two slots per clip, following the layout that extractTracks fills.
            seekableTracks = new SeekableTrack[sourceTags.length * 2];
            formatList = new MediaFormat[sourceTags.length * 2];

            long durationTotal = 0;
            int trackCount = 0;
            for (int t = 0; t < sourceTags.length; t++) {
                final long duration = extractTracks(
                        context,
                        sourceTags[t],
                        seekableTracks,
                        formatList,
                        t
                );
                // The output has two tracks if any clip has audio, otherwise one.
                final int segmentTrackCount = formatList[t * 2 + 1] == null ? 1 : 2;
                if (trackCount < segmentTrackCount) {
                    trackCount = segmentTrackCount;
                }
                // Clips are laid end to end; durationTotal becomes the full output length used to
                // cap the audio tags.
                long start = durationTotal;
                durationTotal += duration;
                long end = durationTotal;
                if (start > end) {
                    throw new IllegalArgumentException(
                            "start " + start + " must earlier than end " + end
                    );
                }
                final Track videoTrackSource = seekableTracks[t * 2].source;
                final SeekableTrack audioTrack = seekableTracks[t * 2 + 1];
            }

            final SeekableTrack[] audioTracks = new SeekableTrack[audioTags.length];
            final MediaFormat[] audioFormats = new MediaFormat[audioTags.length];
            for (int t = 0; t < audioTags.length; t++) {
                final SourceTag sourceTag = audioTags[t];
                // An audio tag never runs longer than the video timeline; example: a 60 s tag over
                // 20 s of clips is clipped to 20,000,000 µs.
                final long duration = TimeUnit.MILLISECONDS
                        .toMicros(sourceTag.timeRange.length());
                final long min = Math.min(duration, durationTotal);
                final TimeRange timeRange = audioTags[t].getClipRange(min);
                final Uri playUri = sourceTag.getPlayUri();
                final TrackExtractor trackSource
                        = new TrackExtractor(context, playUri, timeRange, sourceTag);
                final int trackCnt = trackSource.getTrackCount();
                int audioIdx = -1;
                {
                    // Only the first audio track of each tag is used, and its duration key is set
                    // to the capped length.
                    for (int ti = 0; ti < trackCnt; ti++) {
                        final MediaFormat trackMediaFormat = trackSource.getFormat(ti);
                        String trackMimeType = "";
                        if (trackMediaFormat.containsKey(MediaFormat.KEY_MIME)) {
                            trackMimeType = trackMediaFormat.getString(MediaFormat.KEY_MIME);
                        }
                        if (trackMimeType.matches("^[aA][uU][dD][iI][oO].+")) {
                            audioIdx = ti;
                            audioFormats[t] = trackMediaFormat;
                            trackMediaFormat.setLong(
                                    "com.calvotor.inframe1.range.duration",
                                    min
                            );
                            break;
                        }
                    }
                }
                // Tags without audio are released and skipped, leaving their slots null.
                if (audioIdx == -1) {
                    trackSource.release();
                    continue;
                }
                long start = 0;
                long end = trackSource.range.end - trackSource.range.start;
                if (start > end) {
                    throw new IllegalArgumentException(
                            "start " + start + " must earlier than end " + end
                    );
                }
                audioTracks[t] = new SeekableTrack(trackSource, audioIdx);
            }
            // Separate audio tags with an audio track force an audio track in the output.
            if (Arrays.stream(audioFormats).anyMatch(f -> f != null)) {
                trackCount = 2;
            }
            // trackCount decides whether the output gets an audio track at all.
            final ExportOptions exportOptions = new ExportOptions(dstPath, trackCount);
            final MediaFormat videoFormat = buildVideoFormat(formatList, in_outSize);
            var audioFormat = buildAudioFormat(formatList, audioFormats);
            // Each clip without audio gets a silent AAC track at the output sample rate, so audio
            // stays continuous across clip boundaries.
            if (trackCount > 1 && audioFormat != null) {
                for (int t = 0; t < sourceTags.length; t++) {
                    final SeekableTrack seekableTrack = seekableTracks[t * 2 + 1];
                    if (seekableTrack != null) {
                        continue;
                    }
                    // 没有原生音轨，用虚假的静音轨填充
                    final SourceTag tag = seekableTracks[t * 2].source.getTag();
                    // The silent track's length comes from the clip's own tag, which is converted
                    // from milliseconds to microseconds.
                    final long duration = TimeUnit.MILLISECONDS.toMicros(tag.getDuration());
                    final int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    final AacTrack track = new AacTrack(
                            sampleRate,
                            duration,
                            tag,
                            new TimeRange(
                                    TimeUnit.MILLISECONDS
                                            .toMicros(tag.timeRange.start),
                                    TimeUnit.MILLISECONDS
                                            .toMicros(tag.timeRange.end)
                            )
                    );

                    // The silent track is read as track index 1.
                    seekableTracks[t * 2 + 1] = new SeekableTrack(track, 1);
                }
            }

            final ArrayDeque<SeekableTrack> videoTracks = new ArrayDeque<>(sourceTags.length);
            final ArrayDeque<SeekableTrack> audioTrackQueue = new ArrayDeque<>(sourceTags.length);
            final ArrayDeque<SeekableTrack> audioExtraTrackQueue = new ArrayDeque<>(audioTags.length);
            // Each clip's video and audio tracks point to each other through nextTrack, and the
            // queues keep the clips in source order.
            for (int t = 0; t < sourceTags.length; t++) {
                final SeekableTrack videoTrack = seekableTracks[t * 2];
                final SeekableTrack audioTrack = seekableTracks[t * 2 + 1];
                if (audioTrack != null) {
                    videoTrack.nextTrack = audioTrack;
                    audioTrack.nextTrack = videoTrack;
                    audioTrackQueue.add(audioTrack);
                }
                videoTracks.add(videoTrack);

            }
            for (final SeekableTrack extraTrack : audioTracks) {
                if (extraTrack != null) {
                    audioExtraTrackQueue.add(extraTrack);
                }
            }
            final Queue<?>[] trackQueues = new Queue[]{videoTracks};
            Queue<?>[] extraTrackQueues = new Queue[0];
            // Clip audio and tag audio each get their own queue only when both exist; with one
            // kind there is a single queue, and with none an empty array.
            if (!audioTrackQueue.isEmpty() && !audioExtraTrackQueue.isEmpty()) {
                extraTrackQueues = new Queue[]{
                        audioTrackQueue,
                        audioExtraTrackQueue
                };
            } else if (!audioTrackQueue.isEmpty() || !audioExtraTrackQueue.isEmpty()) {
                final Queue<?> singularAudioQueue = audioTrackQueue.isEmpty()
                        ? audioExtraTrackQueue
                        : audioTrackQueue;
                extraTrackQueues = new Queue[]{singularAudioQueue};
            }
            final VideoExportTask exportTask = new VideoExportTask(
                    exportId,
                    in_outSize,
                    trackQueues,
                    extraTrackQueues,
                    videoFormat,
                    audioFormat,
                    exportOptions,
                    exportListener,
                    durationTotal
            );
            // The future is stored under exportId so the running export can be found later by its
            // id.
            final Future<?> submit = executor.submit(exportTask);
            futures.put(exportId, submit);
            new CGSize(in_outSize);
        } catch (SourceException | ExportInterruptedException exportException) {
            ((VideoEditActivity) exportListener).finishExport(
                    exportId,
                    new DispatchRunnable(
                            (VideoEditActivity) exportListener,
                            exportException,
                            20
                    )
            );
        }
    }
}
