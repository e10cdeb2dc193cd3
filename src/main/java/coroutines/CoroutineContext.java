package coroutines;

import kotlin.jvm.functions.Function2;

/**
 * A set of Elements, each found by its Key.
 */
public interface CoroutineContext {

    /**
     * The element under key, or null.
     */
    <E extends Element> E get(Key<E> key);

    /**
     * Folds the elements from left to right into initial.
     */
    <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

    /**
     * This context with the elements of context added; an element of context replaces the one
     * under the same key.
     */
    CoroutineContext plus(CoroutineContext context);

    /**
     * This context without the element under key.
     */
    CoroutineContext minusKey(Key<?> key);

    interface Key<E extends Element> {
    }

    /**
     * An element is itself a context holding just that element.
     */
    interface Element extends CoroutineContext {

        Key<?> getKey();

        final class DefaultImpls {

            private DefaultImpls() {
            }

            public static <R> R fold(Element element, R initial, Function2<? super R, ? super Element, ? extends R> operation) {
                return operation.invoke(initial, element);
            }

            @SuppressWarnings("unchecked")
            public static <E extends Element> E get(Element element, Key<E> key) {
                return element.getKey() == key ? (E) element : null;
            }

            public static CoroutineContext minusKey(Element element, Key<?> key) {
                return element.getKey() == key ? EmptyCoroutineContext.INSTANCE : element;
            }

            public static CoroutineContext plus(Element element, CoroutineContext context) {
                return CombinedContext.plus(element, context);
            }
        }
    }
}
