/*
 * Runs ExhaustifTester with a Recorder listener that counts passes, keeps the last reused seed as
 * seed@index, and stores the final verdict with its exception. The Java generator must finish
 * clean over every pass. CycleGenerator forces repeats at known places: across passes, across lots
 * in one pass, and inside one lot.
 */
package com.draririo.moca.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExhaustifTesterTest {

    static class Recorder extends ExhaustifTester.TraceListenerLog {
        String _reuse;
        Boolean _ok;
        Exception _error;
        int _passes;

        @Override
        public void endBoucle(int boucle) {
            _passes++;
        }

        @Override
        public void displayReuse(long seed, long idx) {
            _reuse = seed + "@" + idx;
        }

        @Override
        public void finnish(boolean ok, Exception e) {
            _ok = ok;
            _error = e;
        }
    }

    /**
     * Every run starts from seed 0, so the seed sequences written in the test comments can be
     * followed. boucle is the number of passes, lotNbr the lots per pass and lotSize the seeds per
     * lot.
     */
    static Recorder run(Generator generator, int boucle, int lotNbr, int lotSize) {
        Recorder recorder = new Recorder();
        ExhaustifTester tester = new ExhaustifTester(generator);
        tester.setInitSeed(0).setBoucle(boucle).setLotNbr(lotNbr).setLotSize(lotSize);
        tester.addTraceListener(recorder);
        tester.run();
        return recorder;
    }

    @Test
    public void cleanRunChecksEveryPass() {
        // 3 passes of 4 lots of 50 seeds from the Java generator give no repeat, and endBoucle
        // must fire once for each pass.
        Recorder recorder = run(new GeneratorJava(), 3, 4, 50);
        assertEquals(Boolean.TRUE, recorder._ok);
        assertNull(recorder._error);
        assertNull(recorder._reuse);
        assertEquals(3, recorder._passes);
    }

    @Test
    public void seedOfAnEarlierPassIsReportedWithItsIndex() {
        // seeds 0..4 in pass 0; pass 1 draws 5, 6, then 0 again at index 7
        Recorder recorder = run(new CycleGenerator(7), 2, 1, 5);
        // A seed reused from an earlier pass arrives through displayReuse as seed 0 at index 7 and
        // makes the verdict false.
        assertEquals(Boolean.FALSE, recorder._ok);
        assertEquals("0@7", recorder._reuse);
    }

    @Test
    public void sameSeedInTwoLotsOfOnePassIsAnError() {
        // lot 0 holds 0..4 and lot 1 holds 5, 6, 0, 1, 2
        Recorder recorder = run(new CycleGenerator(7), 1, 2, 5);
        assertEquals(Boolean.FALSE, recorder._ok);
        // A repeat inside one pass is carried by the exception handed to finnish, and its message
        // names the seed.
        assertTrue(recorder._error.getMessage(), recorder._error.getMessage().contains("seed=0"));
    }

    @Test
    public void sameSeedTwiceInOneLotIsAnError() {
        // the only lot holds 0, 1, 2, 0, 1
        Recorder recorder = run(new CycleGenerator(3), 1, 1, 5);
        assertEquals(Boolean.FALSE, recorder._ok);
        assertTrue(recorder._error.getMessage(), recorder._error.getMessage().contains("seed=0"));
    }
}
