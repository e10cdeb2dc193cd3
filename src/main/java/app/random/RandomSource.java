/*
 * Adapts java.util.Random to IntSource: each nextInt draws from whatever Random getRandom returns.
 */
package app.random;

import java.util.Random;

public abstract class RandomSource extends IntSource {

    @Override
    public int nextInt() {
        Random random = getRandom();
        return random.nextInt();

    }
    public abstract java.util.Random getRandom();
}
