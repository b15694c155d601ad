/*
 * Checks the three Moca generator types: jumps must add up, draws must fall in [0, 1) and repeat
 * after the seed is reloaded, and each type must give a different first draw. It then checks that
 * MoKSimulator refuses bad shell options, with messages that follow the chosen language.
 */
package com.draririo.moca.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

import com.draririo.moca.MoKSimulator;
import com.draririo.moca.MocaException;

public class GeneratorMocaTest {

    @Test
    public void eachMocaTypeJumpsAndDrawsRepeatably() {
        Set<Double> firstDraws = new HashSet<Double>();
        long seed = 1234568;
        for (Generator.Type type : new Generator.Type[] { Generator.Type.MocaInt48, Generator.Type.MocaInt31, Generator.Type.MocaHistoric }) {
            Generator gen = GeneratorFactory.create(type);
            gen.initialise();
            assertEquals(type.name(), gen.nextSeed(seed, 700), gen.nextSeed(gen.nextSeed(seed, 300), 400));
            // Zero steps reloads the seed without moving, so the two draws taken after it must
            // come out the same after the second reload.
            gen.nextSeed(seed, 0);
            double first = gen.nextProba(), second = gen.nextProba();
            assertTrue(first >= 0 && first < 1);
            gen.nextSeed(seed, 0);
            assertEquals(first, gen.nextProba(), 0);
            assertEquals(second, gen.nextProba(), 0);
            firstDraws.add(first);
        }
        // A set holding 3 first draws means no two types draw the same first value from the same
        // seed.
        assertEquals(3, firstDraws.size());
    }

    /**
     * Returns the refusal message and fails the test if setShellOptions accepts the option. The
     * final return is never reached, because fail throws.
     */
    static String refusal(String option) {
        try {
            MoKSimulator.setShellOptions(option);
        } catch (MocaException e) {
            return e.getMessage();
        }
        fail(option + " accepted");
        return null;
    }

    @Test
    public void unknownGeneratorAndProtectedPathAreRefused() {
        refusal(MoKSimulator.SHELL_OPT_RANDOM + "dice");
        refusal(MoKSimulator.SHELL_OPT_CURPATH + "/tmp");
    }

    @Test
    public void langageChangesMessages() throws MocaException {
        MoKSimulator.loadLibrary();
        MoKSimulator.setLangage(Locale.ENGLISH);
        // Both refusals use the same option, so only the message language can make them differ.
        String english = refusal("Random=dice");
        MoKSimulator.setLangage(Locale.FRENCH);
        assertNotEquals(english, refusal("Random=dice"));
    }
}
