/*
 * Checks that Java generator jumps add up, so that 300 steps equal 100 steps then 200. It also
 * checks that after a zero-step nextSeed the draws match java.util.Random built on the same seed.
 */
package com.draririo.moca.random;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

public class GeneratorJavaTest {

    @Test
    public void jumpsAddUpAndDrawsMatchJavaRandom() {
        Generator gen = GeneratorFactory.create(Generator.Type.Java);
        gen.initialise();
        long seed = 1234568;
        assertEquals(gen.nextSeed(seed, 300), gen.nextSeed(gen.nextSeed(seed, 100), 200));
        gen.nextSeed(seed, 0);
        Random reference = new Random(seed);
        assertEquals(reference.nextDouble(), gen.nextProba(), 0);
        assertEquals(reference.nextDouble(), gen.nextProba(), 0);
    }
}
