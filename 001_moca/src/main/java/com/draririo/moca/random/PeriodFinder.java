/*
 * Measures a generator's cycle length by stepping one seed at a time from _initSeed until the
 * sequence returns to it, on whatever thread runs it. The Follower is polled every _traceEach
 * steps and can cancel the search. Its finish always receives the count through finally, whether
 * the search stopped, completed or failed.
 */
package com.draririo.moca.random;

public class PeriodFinder implements Runnable {

    Generator _generator;
    long _initSeed;
    /**
     * Must be positive, since a zero makes the modulo in run throw ArithmeticException.
     */
    long _traceEach;
    Follower _follower;

    public PeriodFinder(Generator generator, Follower follower) {
        _generator = generator;
        _follower = follower;
        _initSeed = 1;
        _traceEach = 1000000;
    }

    public PeriodFinder setInitSeed(long initSeed) {
        _initSeed = initSeed;
        return this;
    }

    public PeriodFinder setTraceEach(long traceEach) {
        _traceEach = traceEach;
        return this;
    }

    public PeriodFinder setFollower(Follower follower) {
        _follower = follower;
        return this;
    }

    public interface Follower {

        public boolean stop(long period);

        public void finish(long period);
    }

    @Override
    public void run() {
        long period = 0;
        long currentSeed = _initSeed;
        try {
            // period counts steps: if the seed returns after 5 steps, the loop exits with period
            // 5. If the start seed never comes back, only the follower can end the loop.
            do {
                period++;
                if (period % _traceEach == 0) {
                    if (_follower.stop(period)) {
                        return;
                    }
                }
                currentSeed = _generator.nextSeed(currentSeed, 1);

            } while (currentSeed != _initSeed);
        } finally {
            _follower.finish(period);
        }
    }

}
