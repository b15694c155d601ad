/*
 * Maps a Generator.Type to an implementation. Its main prints sample sequences from two generators
 * so they can be compared side by side.
 */
package com.draririo.moca.random;

public class GeneratorFactory {

    public static Generator create(Generator.Type type){
        switch(type) {
            case MocaInt31:
                return new GeneratorMoca(GeneratorMoca.Type.INT31);
            case MocaHistoric:
                return new GeneratorMoca(GeneratorMoca.Type.HISTORICAL);
            case Java:
                return new GeneratorJava();
            case MocaInt48:
            // MocaInt48 and any type not listed above fall through to the INT48 Moca generator.
            default:
                return new GeneratorMoca(GeneratorMoca.Type.INT48);
        }
    }

    /**
     * For each generator, starting from seed 1234568, it prints 10 single steps, then 10 jumps of
     * 100, 200, …, 1000 steps (5,500 in total), then one jump of 1,000,000. Each value is printed
     * before it is advanced.
     */
    public static void main(String[] args){
        System.out.println(Generator.Type.Java);
        Generator gen = GeneratorFactory.create(Generator.Type.Java);
        gen.initialise();
        final long initSeed = 1234568;
        long seed = initSeed;
        for(int i=0; i<10; i++) {
            System.out.println(seed);
            seed = gen.nextSeed(seed, 1);
        }
        for(int i=0; i<10; i++) {
            System.out.println(seed);
            seed = gen.nextSeed(seed, (i+1)*100);
        }
        System.out.println(seed);
        seed = gen.nextSeed(seed, 1000000);
        System.out.println(seed);

        System.out.println();
        System.out.println(Generator.Type.MocaInt48);
        gen = GeneratorFactory.create(Generator.Type.MocaInt48);
        gen.initialise();
        seed = initSeed;
        for(int i=0; i<10; i++) {
            System.out.println(seed);
            seed = gen.nextSeed(seed, 1);
        }
        for(int i=0; i<10; i++) {
            System.out.println(seed);
            seed = gen.nextSeed(seed, (i+1)*100);
        }
        System.out.println(seed);
        seed = gen.nextSeed(seed, 1000000);
        System.out.println(seed);

    }

}
