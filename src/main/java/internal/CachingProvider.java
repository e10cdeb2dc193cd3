/*
 * Wraps an InstanceProvider so that its source is asked only once; get returns that first instance
 * on every later call.
 */
package internal;

/**
 * Asks its source once and hands out that same instance ever after.
 */
public final class CachingProvider implements InstanceProvider {
    private final InstanceProvider source;
    private Object instance;
    private boolean made;

    private CachingProvider(InstanceProvider source) {
        this.source = source;
    }

    public static InstanceProvider of(InstanceProvider source) {
        // Wrapping a provider that already caches returns it as is, so caches never nest.
        return source instanceof CachingProvider ? source : new CachingProvider(source);
    }

    @Override
    public synchronized Object get() {
        // The made flag, not a null check, records the call, so a null from the source is also
        // kept; the synchronized get keeps concurrent first calls to one source call.
        if (!made) {
            instance = source.get();
            made = true;
        }
        return instance;
    }
}
