/*
 * A timed video effect placed on a timeline, parcelable so it can pass through a Bundle or Intent.
 * It stores the effect type, an absolute start and end time, and the same range as fractions of
 * the total duration. The fractions are worked out once, in the constructor or setRange, so they
 * must be refreshed together with the times. The parcel constructor reads fields back in the order
 * writeToParcel writes them.
 */
package com.calvotor.style.daguerre.effect;

import android.os.Parcel;
import android.os.Parcelable;

import effects.VideoEffect;

import timeline.TimelineItem;

public class VideoEffectItem implements TimelineItem, Parcelable {
    public int index;
    public final VideoEffect effectType;
    public long startTime;
    public long endTime;
    public float startFraction;
    public float endFraction;

    public VideoEffectItem(VideoEffect type, long start, long end, long duration) {
        effectType = type;
        startTime = start;
        endTime = end;
        // Dividing as double keeps precision before the cast: start 2000, duration 8000 gives
        // 0.25. A zero duration gives Infinity, or NaN when start is also zero.
        startFraction = (float) (start / (double)duration);
        endFraction = (float)(end / (double)duration);
    }

    @Override
    public final void setRange(long start, long end, long duration) {
        startTime = start;
        endTime = end;
        startFraction = (float) (start / (double) duration);
        endFraction = (float) (end / (double) duration);
    }

    @Override
    public final long getEndTime() {
        return endTime;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final long getDuration() {
        // This is the effect type's own duration, not the placed span; getLength gives endTime
        // minus startTime.
        return effectType.duration;
    }

    @Override
    public final long getLength() {
        return endTime - startTime;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final long getStartTime() {
        return startTime;
    }

    @Override
    public final void setIndex(int index) {
        this.index = index;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the effect id is written, not the effect object; the parcel constructor looks it up
        // again in VideoEffect.all(). The write order here must match the read order there.
        dest.writeInt(effectType.id);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeFloat(startFraction);
        dest.writeFloat(endFraction);
        dest.writeInt(index);
    }

    //public for android.os.Parcelable.Creator.
    public static final Creator<VideoEffectItem> CREATOR = new Creator<VideoEffectItem>() {
        @Override
        public final VideoEffectItem createFromParcel(Parcel source) {
            return new VideoEffectItem(source);
        }

        @Override
        public final VideoEffectItem[] newArray(int size) {
            return new VideoEffectItem[size];
        }
    };

    public VideoEffectItem(Parcel src) {
        // The first int is the effect id. It is matched by a linear scan over all known effects,
        // taking the first entry with that id.
        int type = src.readInt();
        VideoEffect[] values = VideoEffect.all();
        int l = values.length;
        // An unknown id leaves the effect type null.
        VideoEffect found = null;
        for (int i = 0; i < l; i++) {
            if (values[i].id == type) {
                found = values[i];
                break;
            }
        }
        effectType = found;
        startTime = src.readLong();
        endTime = src.readLong();
        startFraction = src.readFloat();
        endFraction = src.readFloat();
        index = src.readInt();
    }
}
