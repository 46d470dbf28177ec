package com.calvotor.daguerre.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.collage.CollageFrameTile;

/**
 * One photo cell of the collage, placed at its tile's bounds and clipped to the tile's outline.
 */
public class GridTile extends AppCompatImageView {
    public boolean selected;
    public CollageFrameTile tile;
    public Path clipPath;

    public GridTile(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /** Moves the view onto the tile and rebuilds the outline with the given corner radius. */
    public void setTile(CollageFrameTile tile, float radius) {
        this.tile = tile;
        clipPath = tile.buildPath(tile.vertices, tile.shapePath, radius, tile.strokeWidth, false, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(tile.bounds.width), Math.round(tile.bounds.height));
        lp.leftMargin = Math.round(tile.bounds.originX);
        lp.topMargin = Math.round(tile.bounds.originY);
        setLayoutParams(lp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
