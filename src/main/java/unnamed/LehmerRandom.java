/*
 * One shared generator whose state, once set from a level number, fixes every later value, so
 * values drawn in the same order after the same seed repeat.
 */
package unnamed;

import java.util.Random;

/**
 * Park-Miller minimal standard generator, so levels can be reproduced from a seed.
 */
public final class LehmerRandom {
    private static LehmerRandom instance;

    static LehmerRandom getInstance() {
        if (instance == null) {
            instance = new LehmerRandom();
        }
        return instance;
    }

    /**
     * Until setSeed runs, the start value is random in 0 to 9999.
     */
    private long seed = new Random().nextInt(10000);

    void setSeed(long value) {
        // Maps any long into 1 to 2147483646; e.g. 0 becomes 2147483646 and -5 becomes 2147483641.
        seed = value % 2147483647L;
        if (seed <= 0) {
            seed += 2147483646L;
        }
        // Four outputs are drawn and dropped before callers see the first value.
        nextValue();
        nextValue();
        nextValue();
        nextValue();
    }

    long nextValue() {
        // seed stays below 2^31, so seed * 16807 stays below 2^46 and fits in a long.
        seed = (seed * 16807) % 2147483647L;
        return seed;
    }

    float nextFloat() {
        // Values run from 1 to 2147483646, so the result lies in [0, 1].
        return (float) ((nextValue() - 1.0) / 2147483646.0);
    }
}
