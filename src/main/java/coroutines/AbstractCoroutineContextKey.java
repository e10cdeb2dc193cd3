package coroutines;

import functions.Function1;

import internal.Intrinsics;

/**
 * Base class for {@link CoroutineContext.Key} implementations that match both this key
 * and the topmost key of their base key.
 */
public abstract class AbstractCoroutineContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topmostKey;

    public AbstractCoroutineContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.e(baseKey, "baseKey");
        Intrinsics.e(safeCast, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) safeCast;
        this.topmostKey = (baseKey instanceof AbstractCoroutineContextKey) ?
                ((AbstractCoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    /**
     * Checks whether the given key is this key or the topmost base key.
     */
    public final boolean isSubKey(CoroutineContext.Key<?> key) {
        Intrinsics.e(key, "key");
        return key == this || this.topmostKey == key;
    }

    /**
     * Tries to cast the element to the right type.
     */
    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.e(element, "element");
        return this.safeCast.invoke(element);
    }
}
