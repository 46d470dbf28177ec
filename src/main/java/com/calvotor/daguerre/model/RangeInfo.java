/*
 * Parcelable contract for an item that resets, reports size, rotation and center, draws at a
 * source time, and maps destination time to source time.
 */
package com.calvotor.daguerre.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Parcelable;

import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;

public interface RangeInfo extends Parcelable
{
    void reset();
    CGSize getSize();
    void draw(Context context, Canvas canvas, RectF rc, long srcTime);
    float getRotate();
    CGPoint getCenter();
    long toSourceTime(long destTime);
}
