/*
 * Wraps the MediaCodec in c with two guards: f starts it and sets a, and g stops it only while a
 * is set. e releases it only while b is false, then sets b so a repeated call does nothing.
 */
package androidx.appcompat.widget;

import android.media.MediaCodec;

import buffer.CodecBuffer;

/**
 * Case 1: a decoder of the export; a is set once started, c the codec, d its output info.
 */
public final class t3_2 {
    public boolean a;
    public boolean b;
    public Object c;
    public Object d;
    public final int e;

    public t3_2(int kind) {
        e = kind;
        b = true;
        d = new MediaCodec.BufferInfo();
    }

    /**
     * c must already be a started MediaCodec, and the buffer's index and info fields are queued
     * unchanged.
     */
    public final void d(CodecBuffer buffer) {
        MediaCodec.BufferInfo info = buffer.info;
        ((MediaCodec) c).queueInputBuffer(buffer.index, info.offset, info.size, info.presentationTimeUs, info.flags);
    }

    public final void e() {
        if (!b) {
            ((MediaCodec) c).release();
            b = true;
        }
    }

    public final void f() {
        ((MediaCodec) c).start();
        a = true;
    }

    public final void g() {
        if (a) {
            ((MediaCodec) c).stop();
            a = false;
        }
    }
}
