/*
 * Static wrappers that build render nodes, codec performance points and audio or socket settings
 * through platform APIs, so callers need not call those constructors and setters directly.
 */
package app.core;

import android.graphics.RenderNode;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.net.ssl.SSLSockets;

import javax.net.ssl.SSLSocket;

public abstract class RenderNodeHelper {
    public static void prepareNoOp() {
    }

    public static RenderNode createOffscreenLayer() {
        // The string is the node's name, and it differs from the one given to the shadow layer
        // below.
        return new RenderNode("OffscreenLayer.main");
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createDefaultPerformancePoint() {
        // Fixed default of a 1280 by 720 frame at 60 frames per second, the same as
        // createPerformancePoint(1280, 720, 60).
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int fps) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, fps);
    }

    public static void enableSessionTickets(SSLSocket socket) {
        // Always turns session tickets on, with no way to turn them off through this helper.
        SSLSockets.setUseSessionTickets(socket, true);
    }

    public static void setOffloadEnabled(AudioTrack.Builder builder, boolean offload) {
        builder.setOffloadedPlayback(offload);
    }

    public static RenderNode createShadowLayer() {
        return new RenderNode("OffscreenLayer.shadow");
    }

    public static void setOverlappingRendering(RenderNode layer) {
        layer.setHasOverlappingRendering(true);
    }

    public static void setNodePosition(RenderNode layer, int left, int top, int right, int bottom) {
        layer.setPosition(left, top, right, bottom);
    }

    public static void setNodeAlpha(RenderNode layer, float alpha) {
        layer.setAlpha(alpha);
    }
}
