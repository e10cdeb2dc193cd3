package coroutines;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for {@link CoroutineContext.Key} implementations that match both this key
 * and the topmost key of their base key.
 */
public abstract class AbstractCoroutineContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topmostKey;

    public AbstractCoroutineContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) safeCast;
        this.topmostKey = (baseKey instanceof AbstractCoroutineContextKey) ?
                ((AbstractCoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    /**
     * Checks whether the given key is this key or the topmost base key.
     */
    public final boolean isSubKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topmostKey == key;
    }

    /**
     * Tries to cast the element to the right type.
     */
    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return this.safeCast.invoke(element);
    }
}
