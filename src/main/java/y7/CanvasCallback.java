package y7;

/**
 * Host of the canvas menu: ratio, flip, rotation and scale.
 */
public interface CanvasCallback {
    void A0(boolean vertical);

    float C();

    float D();

    void f(float scale);

    void m0(boolean counterClockwise);

    void p0(float degreeDiff);

    void v(int ratioId);

    int a0();

    void E0();
}
