/*
 * Runs PeriodFinder on CycleGenerator, whose period is its cycle length, through a Recorder that
 * stops once the period reaches a bound and keeps the value passed to finish. With no bound the
 * period of 37 is found. With a bound of 30 on a 1000-seed cycle, finish receives 30.
 */
package com.draririo.moca.random;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PeriodFinderTest {

    static class Recorder implements PeriodFinder.Follower {
        final long _stopAt;
        long _finished = -1;

        Recorder(long stopAt) {
            _stopAt = stopAt;
        }

        @Override
        public boolean stop(long period) {
            return period >= _stopAt;
        }

        @Override
        public void finish(long period) {
            _finished = period;
        }
    }

    @Test
    public void findsThePeriodOfTheSeed() {
        Recorder follower = new Recorder(Long.MAX_VALUE);
        new PeriodFinder(new CycleGenerator(37), follower).setInitSeed(5).setTraceEach(10).run();
        assertEquals(37, follower._finished);
    }

    @Test
    public void followerStopsTheSearch() {
        Recorder follower = new Recorder(30);
        new PeriodFinder(new CycleGenerator(1000), follower).setInitSeed(5).setTraceEach(10).run();
        assertEquals(30, follower._finished);
    }
}
