/*
 * Forwards audio routing changes from the platform to the owning renderer's output, using the
 * routed device.
 */
package app.core;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;

import render.FrameRenderer;

public final class RoutingChangeListener implements AudioRouting.OnRoutingChangedListener {
    public final FrameRenderer owner;

    public RoutingChangeListener(FrameRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void onRoutingChanged(AudioRouting routing) {
        FrameRenderer renderer = this.owner;
        // Forwards only while the renderer still has a routing listener set. A null routed device
        // is ignored, and the output must be a RoutedOutput.
        if ((RoutingChangeListener) renderer.routingListener != null) {
            AudioDeviceInfo routedDevice = routing.getRoutedDevice();
            if (routedDevice != null) {
                ((RoutedOutput) renderer.output).onRoutedDeviceChanged(routedDevice);
            }
        }
    }
}
