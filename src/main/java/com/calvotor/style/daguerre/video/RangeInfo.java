/*
 * Contract for a parcelable overlay with a size, position and rotation that renders itself to a
 * bitmap and reports whether a timestamp lies in its time span.
 */
package com.calvotor.style.daguerre.video;

import android.graphics.Bitmap;
import android.os.Parcelable;

import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;

public interface RangeInfo extends Parcelable {
    CGSize getSize();

    CGPoint getPosition();

    float getRotation();

    Bitmap renderBitmap(VideoEditActivity context, long position);

    boolean isInRange(long position);

    void reset();
}
