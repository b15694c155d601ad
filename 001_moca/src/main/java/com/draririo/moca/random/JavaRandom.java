package com.draririo.moca.random;

/**
 * The generator of java.util.Random, drawing the same numbers for the same seed, whose current
 * seed can be read back: getSeed handed to setSeed goes on from the current point.
 */
public class JavaRandom {

    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long ADDEND = 0xBL;
    private static final long MASK = (1L << 48) - 1;

    long _seed;

    public JavaRandom() {
        setSeed(System.nanoTime());
    }

    public void setSeed(long seed) {
        _seed = (seed ^ MULTIPLIER) & MASK;
    }

    public long getSeed() {
        return _seed ^ MULTIPLIER;
    }

    protected int next(int bits) {
        _seed = (_seed * MULTIPLIER + ADDEND) & MASK;
        return (int) (_seed >>> (48 - bits));
    }

    public int nextInt() {
        return next(32);
    }

    public double nextDouble() {
        return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
    }
}
