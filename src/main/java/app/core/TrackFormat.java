/*
 * Holds one track's format and its support and selection details, and can condense them into a
 * TrackConfig.
 */
package app.core;

import androidx.media3.common.s_2;

import pipeline.ProcessorChain;

public final class TrackFormat {
    public final int trackIndex;
    public final int rendererIndex;
    public final int groupIndex;
    public final int formatSupport;
    public final int adaptiveSupport;
    public final ProcessorChain trackSelection;
    public final boolean isSelected;
    public final boolean isRendererSupported;
    public final boolean isForced;
    public final s_2 format;
    public final int tunnelingSupport;
    public final int mixedMimeSupport;

    /**
     * Callers must keep this argument order, because six arguments are adjacent ints and a swapped
     * pair would still compile.
     */
    public TrackFormat(s_2 format, int trackIndex, int rendererIndex, int groupIndex, int formatSupport, int adaptiveSupport, int tunnelingSupport, int mixedMimeSupport, ProcessorChain trackSelection, boolean isSelected, boolean isRendererSupported, boolean isForced) {
        this.format = format;
        this.trackIndex = trackIndex;
        this.rendererIndex = rendererIndex;
        this.groupIndex = groupIndex;
        this.formatSupport = formatSupport;
        this.adaptiveSupport = adaptiveSupport;
        this.tunnelingSupport = tunnelingSupport;
        this.mixedMimeSupport = mixedMimeSupport;
        this.trackSelection = trackSelection;
        this.isSelected = isSelected;
        this.isRendererSupported = isRendererSupported;
        this.isForced = isForced;
    }

    /**
     * Keeps only the support levels, the forced flag and whether rendererIndex is exactly 1. The
     * track, group, format, selection and selected flags are not carried into TrackConfig. For
     * example, rendererIndex 0 gives firstRenderer false.
     */
    public final TrackConfig toTrackInfo() {
        boolean firstRenderer = this.rendererIndex == 1;
        int mixedMime = this.mixedMimeSupport;
        int tunneling = this.tunnelingSupport;
        int support = this.formatSupport;
        int adaptive = this.adaptiveSupport;
        boolean forced = this.isForced;
        // TrackConfig takes its arguments in a different order from this class's fields:
        // tunneling, support, adaptive, forced, firstRenderer, mixedMime.
        return new TrackConfig(tunneling, support, adaptive, forced, firstRenderer, mixedMime);
    }
}
