/*
 * Generator backed by a JavaRandom instance, whose seed serves as the generator state.
 */
package com.draririo.moca.random;

public class GeneratorJava implements Generator {

    JavaRandom _rnd;

    public GeneratorJava() {
        _rnd = new JavaRandom();
    }

    /**
     * Loads the given seed, draws nextNbr ints and returns the resulting state; a count of zero or
     * less draws nothing.
     */
    @Override
    public long nextSeed(long seed, int nextNbr) {
        _rnd.setSeed(seed);
        while(nextNbr > 0){
            _rnd.nextInt();
            nextNbr--;
        }
        return _rnd.getSeed();
    }

    /**
     * Draws from the same JavaRandom, so it continues from the state left by the last nextSeed.
     */
    @Override
    public double nextProba() {
        return _rnd.nextDouble();
    }

    @Override
    public void initialise() {
        // Nothing done
    }
}
