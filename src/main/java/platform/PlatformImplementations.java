package platform;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.random.IntSource;
import app.random.RandomSource;

/**
 * What the running platform provides; current is the one in use.
 */
public class PlatformImplementations {

    public static final PlatformImplementations current = new PlatformImplementations();

    /**
     * A source that draws from the calling thread's own generator.
     */
    public IntSource defaultRandom() {
        return new RandomSource() {
            @Override
            public Random getRandom() {
                return ThreadLocalRandom.current();
            }
        };
    }
}
