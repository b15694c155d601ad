/*
 * Checks panel state that must be reset between runs: defineProgress clears the stop flag, a
 * stopped period search reports a lower bound, and launch clears the exhaustive panel's old
 * finishing message. The tests run headless, so steps that open dialogs fail, and only the state
 * set before them is checked.
 */
package com.draririo.moca.random;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RunnableCtrlPanelTest {

    @Test
    public void nextRunClearsStop() {
        RunnableCtrlPanel panel = new RunnableCtrlPanel();
        panel._ctrlStop.doClick();
        assertTrue(panel.isCallStop());
        panel.defineProgress(0, 10);
        assertFalse(panel.isCallStop());
    }

    @Test
    public void stoppedSearchReportsNoPeriod() {
        PeriodPanel panel = new PeriodPanel(new GeneratorPanel());
        // With the period followed to 1000 and stop requested, finish(10) must print that the
        // period exceeds 10 instead of reporting 10 as found.
        panel._followPeriod = 1000;
        panel._ctrlRunnable._ctrlStop.doClick();
        // System.out is swapped for a buffer and restored in finally, so later tests keep their
        // normal output.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // Headless, there is no dialog, so finish's queued closing of it fails on the event
            // thread.
            panel.finish(10);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("La période est supérieur à 10"));
    }

    @Test
    public void nextExhaustiveRunForgetsOldConflict() {
        ExhaustifPanel panel = new ExhaustifPanel(new GeneratorPanel());
        // displayReuse leaves a conflict message, and launch must clear it before it reaches its
        // dialog.
        panel.displayReuse(0, 7);
        try {
            // Headless, launch stops where it opens its dialog.
            panel.launch();
        } catch (HeadlessException e) {
        }
        assertNull(panel._msgFinnish);
    }
}
