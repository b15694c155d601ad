package com.draririo.moca.random;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
