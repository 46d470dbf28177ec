/*
 * Single style configuration: SHARED is the instance and impl returns it. setDrawableTime moves an
 * animated WebP sticker to the frame covering a time, or a Lottie sticker to the matching
 * progress; other drawables are left alone.
 */
package config;

import android.graphics.drawable.Drawable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import app.sticker.WebpDrawable;

/**
 * Holds the app's style configuration; impl() gives the one in use.
 */
public final class ConfigHolder implements StyleConfig {
    public static final ConfigHolder SHARED = new ConfigHolder();

    public ConfigHolder impl() {
        return this;
    }

    /** Animations loop: the time is taken modulo the animation's length. */
    @Override
    public void setDrawableTime(Drawable drawable, long timeMs) {
        if (drawable instanceof WebpDrawable) {
            WebpDrawable webp = (WebpDrawable) drawable;
            int[] durations = webp.image.getFrameDurations();
            long total = 0L;
            for (int d : durations) total += d;
            // Negative times count as 0, and a total of 0 pins t to 0, so the modulo never divides
            // by zero.
            long t = total > 0L ? Math.max(0L, timeMs) % total : 0L;
            int idx = 0;
            // Subtracts frame durations until t falls inside one: durations 100, 100, 100 and time
            // 450 give t 150, which passes frame 0 and lands on frame 1. The last frame takes any
            // remainder.
            while (idx < durations.length - 1 && t >= durations[idx]) {
                t -= durations[idx];
                idx++;
            }
            webp.currentBitmap = webp.getFrameBitmap(idx);
            webp.invalidateSelf();
        } else if (drawable instanceof LottieDrawable) {
            LottieDrawable lottie = (LottieDrawable) drawable;
            LottieComposition composition = lottie.getComposition();
            // Without a composition or with a zero length the progress stays as it was.
            if (composition != null && composition.getDuration() > 0F) {
                float duration = composition.getDuration();
                // The duration is truncated to whole milliseconds for the modulo: a duration of
                // 2000 and a time of 2500 give progress 0.25.
                lottie.setProgress((Math.max(0L, timeMs) % (long) duration) / duration);
            }
        }
    }
}
