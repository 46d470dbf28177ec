package com.calvotor.daguerre.widget;

import android.view.View;

/**
 * Callbacks of a free layer (text or sticker) to its host.
 */
public interface e {
    boolean E(GridFreeLayer layer);

    void N(GridFreeLayer layerItem);

    void R(GridFreeLayer layerItem);

    void S(int index, boolean isX);

    void h0(int index);

    void i0(int index, long positionXY);

    void o0(long travel, int index, boolean isX);

    void w0(GridFreeLayer layerItem);

    boolean x0(GridFreeLayer item);

    void z0(GridFreeLayer item, boolean editing);

    View getCanvas();
}
