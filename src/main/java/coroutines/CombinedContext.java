/*
 * A context stored as a left-leaning chain in which each node adds one element to the context on
 * its left. get checks the newest element first, fold visits the oldest first, and plus and
 * minusKey rebuild the chain so each key appears at most once.
 */
package coroutines;

import kotlin.jvm.functions.Function2;

/**
 * A context of two or more elements: the elements of left, then element.
 */
final class CombinedContext implements CoroutineContext {
    private final CoroutineContext left;
    private final Element element;

    CombinedContext(CoroutineContext left, Element element) {
        this.left = left;
        this.element = element;
    }

    /**
     * Adds each element of context to base, replacing the one under the same key.
     */
    static CoroutineContext plus(CoroutineContext base, CoroutineContext context) {
        if (context == EmptyCoroutineContext.INSTANCE) {
            return base;
        }
        // Each added element first removes its key from the accumulated context and then goes on
        // the right. For example, [A,B] plus B' gives [A,B'], while a lone B plus B' gives B' by
        // itself, with no chain.
        return context.fold(base, (acc, added) -> {
            CoroutineContext rest = acc.minusKey(added.getKey());
            return rest == EmptyCoroutineContext.INSTANCE ? added : new CombinedContext(rest, added);
        });
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        E found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return plus(this, context);
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        // This node's element holds the key, so dropping it leaves just left.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        // Left had no such key and came back as the same object, so this node is reused instead of
        // copied.
        if (newLeft == left) {
            return this;
        }
        // If removing the key empties left, the lone element stands in for the chain.
        return newLeft == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(newLeft, element);
    }
}
