/*
 * Declares a contract that returns and accepts an m0_2 parameters value, plus long and boolean
 * queries.
 */
package androidx.media3.exoplayer;

public interface x0_2 {
    long b();

    androidx.media3.common.m0_2 e();

    boolean c();

    void a(androidx.media3.common.m0_2 parameters);
}
