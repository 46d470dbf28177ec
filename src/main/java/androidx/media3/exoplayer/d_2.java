/*
 * Maps platform audio focus changes onto calls on its f_2: -3 and -2 are the transient losses, -1
 * is a full loss, 1 is a gain, and any other value is only logged as a warning.
 */
package androidx.media3.exoplayer;

import android.media.AudioManager;

import util.LogHelper;

public final class d_2
    implements AudioManager.OnAudioFocusChangeListener {
    public final f_2 a;

    public d_2(f_2 a) {
        this.a = a;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        f_2 m = this.a;
        // A can-duck loss (-3) only calls c(4), while a transient loss (-2) calls b(0) and then
        // c(3).
        if (focusChange == -3 || focusChange == -2) {
            if (focusChange != -2) {
                m.c(4);
                return;
            }
            m.b(0);
            m.c(3);
            return;
        }
        if (focusChange != -1) {
            if (focusChange != 1) {
                LogHelper.warnWithValue(focusChange, "Unknown focus change type: ", "AudioFocusManager");
                return;
            } else {
                m.c(2);
                m.b(1);
                return;
            }
        }
        // A full loss calls b(-1), then a(), then c(1).
        m.b(-1);
        m.a();
        m.c(1);
    }
}
