package com.draririo.moca.random;

/**
 * A random generator seen as a sequence of seeds: nextSeed jumps along it, nextProba draws from
 * the current point. GeneratorFactory builds one for each Type.
 */
public interface Generator {

    public enum Type {
        Java,
        MocaInt48,
        MocaInt31,
        MocaHistoric;
    }

    public void initialise();

    /**
     * Loads seed, takes nextNbr steps and returns the seed reached, from which nextProba draws.
     */
    public long nextSeed(long seed, int nextNbr);

    public double nextProba();
}
