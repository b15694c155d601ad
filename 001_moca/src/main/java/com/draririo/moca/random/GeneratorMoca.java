/*
 * Generator whose seed stepping and probability draws go through static MoKSimulator calls; _type
 * is read only in initialise, where it chooses the random mode.
 */
package com.draririo.moca.random;

import com.draririo.moca.MoKSimulator;
import com.draririo.moca.MocaException;

public class GeneratorMoca implements Generator {

    public enum Type {
        HISTORICAL,
        INT31,
        INT48;
    }

    Type _type;

    public GeneratorMoca(Type type) {
        _type = type;
    }

    public GeneratorMoca() {
        this(Type.INT48);
    }

    @Override
    public void initialise() {
        try {
            // The option is SHELL_OPT_RANDOM followed by the lower-cased type name, e.g. int48. A
            // MocaException is printed and not rethrown, so callers are not told of the failure.
            MoKSimulator.setShellOptions(MoKSimulator.SHELL_OPT_RANDOM + _type.name().toLowerCase());
        } catch (MocaException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public long nextSeed(long seed, int nextNbr) {
        return MoKSimulator.getNextSeed(seed, nextNbr);
    }

    @Override
    public double nextProba() {
        return MoKSimulator.getNextProbability();
    }
}
