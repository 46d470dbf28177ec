package com.calvotor.style.daguerre.utils;

/**
 * One seek bar row of a menu: its icon, the seek bar and the value label.
 */
public class SeekBarRow<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public SeekBarRow(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
