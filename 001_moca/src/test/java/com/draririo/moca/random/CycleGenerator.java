/*
 * nextSeed is plain addition modulo _cycle, so from seed s the k-th seed is (s + k) % _cycle and
 * the period equals _cycle. nextProba is constantly 0.
 */
package com.draririo.moca.random;

/**
 * Test generator whose seeds go round 0, 1, ... cycle-1.
 */
class CycleGenerator implements Generator {

    final long _cycle;

    CycleGenerator(long cycle) {
        _cycle = cycle;
    }

    @Override
    public void initialise() {
    }

    @Override
    public long nextSeed(long seed, int nextNbr) {
        return (seed + nextNbr) % _cycle;
    }

    @Override
    public double nextProba() {
        return 0;
    }
}
