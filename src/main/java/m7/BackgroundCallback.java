package m7;

import com.calvotor.style.daguerre.style.BackgroundInfo;

/**
 * Host of the background menu: solid colour, gradient, blur and pattern.
 */
public interface BackgroundCallback {
    BackgroundInfo F(int color, int ratioId);

    BackgroundInfo H(int type);

    BackgroundInfo i(int color);

    BackgroundInfo y0(int patternId);
}
