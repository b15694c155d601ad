/*
 * Exercises MoKSimulator on the shared stub model and on small models written to temporary files.
 * The tests cover querying places, variables, tables and transitions, stepping forward and
 * backward, stopping on dead or looping models, naming the source in load errors, and checking or
 * evaluating expression code through MoK12HelpVerifySyntax. Each test creates its own simulator.
 */
package com.draririo.moca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MoKSimulatorTest {

    static final String MODEL = "../stubs/moca/model.txt";

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a new file in the rule's temporary folder, which JUnit deletes
     * after the test, then loads that file with the given options.
     */
    MoKSimulator model(String text, String options) throws IOException, MocaException {
        File file = _folder.newFile();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return MoKSimulator.createFromFile(file.getPath(), options);
    }

    @Test
    public void modelIsReadAndQueried() throws MocaException {
        MoKSimulator sim = MoKSimulator.createFromFile(MODEL, "");
        // A place name maps to its index, here name 2 to index 1, and an unknown name gives -1
        // instead of throwing.
        assertEquals(1, sim.getIdxPlace("2"));
        assertEquals(-1, sim.getIdxPlace("9"));
        assertEquals(1, sim.getPlaceValue(sim.getIdxPlace("1")));
        assertEquals(1, sim.getNbrVar());
        assertEquals(2.5, sim.getVarValue(sim.getIdxVar("Speed")), 0);
        int costs = sim.getIdxTab("Costs");
        assertEquals(3, sim.getTabSize(costs));
        assertEquals(30, sim.getTabValue(costs, 2), 0);
        // Costs has 3 rows, indexes 0 to 2, so reading index 3 must throw MocaException.
        try {
            sim.getTabValue(costs, 3);
            fail("row 3 read");
        } catch (MocaException e) {
        }
        assertTrue(sim.isTrValid(1));
        assertFalse(sim.isTrValid(2));
        assertEquals(2, sim.getTrFiringTime(1), 0);
        assertEquals(0, sim.nextInstantaneousTr());
        assertArrayEquals(new int[] { 1, 0, 0, 0 }, sim.getSheduler());
        // Transition 2 is not valid, so its firing time is refused. Once transition 1 is set to
        // 1.5, the first step stops at time 1.5 instead of the time 2 seen in stepsForwardAndBack.
        assertFalse(sim.setTrFiringTime(2, 1));
        assertTrue(sim.setTrFiringTime(1, 1.5));
        sim.goForward(1);
        assertEquals(1.5, sim.getCurrentTime(), 0);
    }

    @Test
    public void stepsForwardAndBack() throws MocaException {
        MoKSimulator sim = MoKSimulator.createFromFile(MODEL, "");
        sim.goForward(1);
        assertEquals(2, sim.getCurrentTime(), 0);
        assertEquals(2, sim.nextInstantaneousTr());
        // The stub model reaches time 4 at cycle 2, and goUntilTransition(1) then runs on to time
        // 7 at cycle 4.
        sim.goUntilTime(4);
        assertEquals(4, sim.getCurrentTime(), 0);
        assertEquals(2, sim.getCurrentCycle());
        assertEquals(1, sim.getPlaceValue(sim.getIdxPlace("3")));
        assertArrayEquals(new int[] { 3, 0, 0, 0 }, sim.getSheduler());
        sim.goUntilTransition(1);
        assertEquals(7, sim.getCurrentTime(), 0);
        assertEquals(4, sim.getCurrentCycle());
        assertEquals(1, sim.getPlaceValue(sim.getIdxPlace("2")));
        // Stepping back 2 of the 4 cycles returns to time 4 and leaves 2 entries on the stack.
        assertTrue(sim.goBackward(2));
        assertEquals(4, sim.getCurrentTime(), 0);
        assertEquals(2, sim.getStackSize());
        // Asking for 5 steps back when only 2 remain returns false, yet it still rewinds to cycle
        // 0 with the initial token in place 1.
        assertFalse(sim.goBackward(5));
        assertEquals(0, sim.getCurrentCycle());
        assertEquals(1, sim.getPlaceValue(sim.getIdxPlace("1")));
    }

    @Test
    public void deadModelAndLoopsStop() throws Exception {
        // The single transition empties place 1 on the first step, so the second step must throw,
        // and the cycle count stays at 1.
        MoKSimulator dead = model("place 1 1\nplace 2 0\ntr 1 1 2\n", "");
        try {
            dead.goForward(2);
            fail("fired from an empty place");
        } catch (MocaException e) {
            assertEquals(1, dead.getCurrentCycle());
        }
        // Two transitions pass the one token back and forth without end. The MaxLoop=5 option
        // makes goForward(10) throw MocaLoopException once cycle 5 is reached.
        MoKSimulator loop = model("place 1 1\nplace 2 0\ntr 0 1 2\ntr 0 2 1\n", "MaxLoop=5");
        try {
            loop.goForward(10);
            fail("no MocaLoopException");
        } catch (MocaLoopException e) {
            assertEquals(5, loop.getCurrentCycle());
        }
    }

    @Test
    public void badFilesAreNamed() throws Exception {
        // Errors must name their source: the path of a file that cannot be read, and the text of a
        // line whose transition refers to place 7, which the model does not declare.
        try {
            MoKSimulator.createFromFile("no/such/model.txt", "");
            fail("unreadable file read");
        } catch (MocaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no/such/model.txt"));
        }
        try {
            model("place 1 1\ntr 1 1 7\n", "");
            fail("unknown place accepted");
        } catch (MocaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("tr 1 1 7"));
        }
    }

    @Test
    public void verifyCodeChecksSyntax() throws MocaException {
        MoK12HelpVerifySyntax help = new MoK12HelpVerifySyntax();
        // Only syntax is checked here, so a and b need no values, but an unclosed parenthesis must
        // throw.
        help.setCode("(a + 2) * b / 3");
        MoKSimulator.verifyCode(help);
        help.setCode("(a + 2 * b");
        try {
            MoKSimulator.verifyCode(help);
            fail("missing parenthesis accepted");
        } catch (MocaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("11"));
        }
    }

    /**
     * Supplies variable values as strings from a map, and HashMap returns null for a name with no
     * entry.
     */
    static class Variables extends MoK12HelpVerifySyntax {
        Map<String, String> _values = new HashMap<String, String>();

        @Override
        public String findVariable(String name) {
            return _values.get(name);
        }
    }

    @Test
    public void evaluateCodeReadsVariables() throws MocaException {
        Variables help = new Variables();
        help._values.put("x", "4");
        help._values.put("flag", "T");
        // The expected 12.5 needs flag to count as 1 and division to keep fractions: 4 * (2 + 1) =
        // 12, and 12 - (-1 / 2) = 12 + 0.5.
        help.setCode("x * (2 + flag) - -1 / 2");
        assertEquals(12.5, MoKSimulator.evaluateCode(help), 0);
        // y has no entry, so the lookup gives null, and the evaluation must fail with y named in
        // the message.
        help.setCode("x + y");
        try {
            MoKSimulator.evaluateCode(help);
            fail("unknown variable y");
        } catch (MocaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("y"));
        }
    }
}
