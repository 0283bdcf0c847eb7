package com.belnovio.videoparser;

/**
 * A pair of ints, used both as key rows and as mixed output.
 */
final class IntPair {
    public int coefA;
    public int coefB;

    public IntPair(int a, int b) {
        this.coefA = a;
        this.coefB = b;
    }
}
